/*
 * Checks under Robolectric that randomly made ghosts keep to the type and gender tables of Ghost,
 * and that WordPicker changes word category between draws and pairs each shown word with its
 * spoken form. The first test stores a frequency setting of 20, builds 400 ghosts and checks each
 * field against the row picked by typeIndex. The second test draws 300 words for unfriendly ghosts
 * and then 300 for friendly ones.
 */
package com.jalsalio.lloyd.ghostobserver.ghost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.ghost.Ghost.GenderProfiles;
import com.jalsalio.lloyd.ghostobserver.ghost.Ghost.GhostType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GhostTest {

	/** Ghost: every type, gender, voice and lifetime within its row; life span; frequency within the frequency setting. */
	@Test
	public void ghostsKeepWithinTheirRows() {
		// commit() rather than apply() writes the value before any Ghost is built below, and the
		// frequency check further down (at least 0, below 0.3) is made against this setting of 20.
		MyApplication.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("frequency", 20).commit();
		// Indexed by typeIndex, so the order must match the ghost types; each row is read below as
		// key, friendly flag, dash-separated genders, and the lower and upper lifetime bounds.
		Object[][] rows = {GhostType.ghostType, GhostType.friendlyType, GhostType.spectreType, GhostType.vengefulSpiritType,
				GhostType.errantSoulType, GhostType.otherType};
		Object[][] profiles = {GenderProfiles.manProfile, GenderProfiles.womanProfile, GenderProfiles.otherProfile};
		List<String> genders = Arrays.asList("man", "woman", "other");
		Set<String> kinds = new HashSet<>();
		for (int i = 0; i < 400; i++) {
			Ghost ghost = new Ghost();
			Object[] row = rows[ghost.typeIndex];
			assertEquals(Arrays.asList(row[0], row[1]), Arrays.asList(ghost.typeKey, ghost.friendly));
			// Example: a row whose genders read "man-woman" accepts genderIndex 0 or 1 but fails
			// on 2 ("other").
			assertTrue(Arrays.asList(((String) row[2]).split("-")).contains(genders.get(ghost.genderIndex)));
			assertTrue(ghost.voiceIndex >= 0 && ghost.voiceIndex < (Float) profiles[ghost.genderIndex][2]);
			assertTrue(ghost.lifetime >= (Float) row[3] && ghost.lifetime < (Float) row[4]);
			// The gap between spawn and expiry must lie between 40000 and just under 80000.
			double life = ghost.expireTime - ghost.spawnTime;
			assertTrue(life >= 40000 && life < 80000 && ghost.frequency >= 0 && ghost.frequency < 0.3);
			kinds.add(ghost.typeKey + ghost.genderIndex);
		}
		// Fourteen distinct type and gender keys must all turn up in 400 ghosts; this is fewer
		// than the 6 × 3 = 18 possible, since each row allows only some genders.
		assertEquals(14, kinds.size());
	}

	/** WordPicker: never one category twice running; display and speech from one pair; friendly ghosts get friendly words in place of special ones. */
	@Test
	public void wordsChangeCategoryAndSuitTheGhost() {
		WordPicker.pickWord(false);
		String[][] lists = {WordPicker.prenoms, WordPicker.places, WordPicker.months, WordPicker.weather, WordPicker.tools,
				WordPicker.metiers, WordPicker.emotions, WordPicker.specials, WordPicker.friendlies};
		String[][] speech = {WordPicker.prenomSpeech, WordPicker.placeSpeech, WordPicker.monthSpeech, WordPicker.weatherSpeech,
				WordPicker.toolSpeech, WordPicker.metierSpeech, WordPicker.emotionSpeech, WordPicker.specialSpeech,
				WordPicker.friendlySpeech};
		for (boolean friendly : new boolean[] {false, true}) {
			Set<Integer> used = new HashSet<>();
			int last = -1;
			for (int i = 0; i < 300; i++) {
				String[] word = WordPicker.pickWord(friendly);
				int list = 0;
				while (!Arrays.asList(lists[list]).contains(word[0])) list++;
				assertEquals(speech[list][Arrays.asList(lists[list]).indexOf(word[0])], word[1]);
				// Math.min folds friendlies (8) onto specials (7), so a friendly word may not
				// directly follow a special one, nor the other way round.
				assertNotEquals(last, Math.min(list, 7));
				last = Math.min(list, 7);
				used.add(list);
			}
			// Eight of the nine lists must appear, and the highest index seen is 8 (friendlies)
			// only for friendly ghosts and 7 (specials) otherwise.
			assertEquals(friendly ? 8 : 7, (int) used.stream().max(Integer::compare).get());
			assertEquals(8, used.size());
		}
	}
}
