/*
 * Exercises the ghost timer tasks on the main screen launched by ObserverDevice. The tasks are
 * built with the activity and run by hand, and their posts are applied with idle or pump. The
 * phone is turned and fed frames to face the ghost or look away from it. State lives on the
 * activity (ghost, ghostDetected, spawnTask, dataSeries) and in the "Settings" preferences, which
 * cap frequency and amplification. The translation flag is read when the test object is built and
 * put back after each test.
 */
package com.jalsalio.lloyd.ghostobserver.g;

import static com.jalsalio.lloyd.ghostobserver.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.jalsalio.lloyd.ghostobserver.AppHost;
import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.ObserverDevice;
import com.jalsalio.lloyd.ghostobserver.ghost.Ghost;
import com.jalsalio.lloyd.inapp.InAppManager;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class GhostTasksTest extends ObserverDevice {
	private final boolean translation = InAppManager.translationUnlocked;

	@After
	public void restore() {
		InAppManager.translationUnlocked = translation;
	}

	/** A ghost is born (type, age, frequency shown, voice), the arrow points to it, the panels show while faced; it dies and another follows. */
	@Test
	public void ghostIsBornFoundAndDies() throws Exception {
		// The ghost is spawned by hand, then the camera is opened so frames reach the preview.
		InAppManager.translationUnlocked = false;
		new GhostSpawnTask(o).run();
		openCamera();
		Ghost ghost = o.ghost;
		assertTrue(shown(o.ghostPoint));
		assertEquals("Signal acquired", o.soundManager.voiceText);
		// Turning 90 degrees past the ghost's heading puts the ghost to one side: the left arrow
		// shows and the info panel stays hidden.
		double heading = Math.toDegrees(ghost.angle);
		turn(heading + 90);
		frame();
		AppHost.pump(500);
		assertTrue(shown(o.leftArrow) && !shown(o.rightArrow) && !shown(o.spiritInfoLayout));
		// Facing the ghost shows the panels and hides the arrow.
		turn(heading);
		frame();
		AppHost.pump(500);
		assertTrue(shown(o.communicationLayout) && shown(o.translateLayout) && !shown(o.leftArrow));
		List<String> panel = AppHost.texts(o.spiritInfoLayout, new ArrayList<>());
		// The type text is looked up by its resource name, text_ghost_ followed by typeKey.
		String type = o.getString(o.getResources().getIdentifier("text_ghost_" + ghost.typeKey, "string", o.getPackageName()));
		assertEquals(Arrays.asList(type, "Age: " + ghost.lifetime), panel.subList(0, 2));
		assertTrue(panel.get(2).startsWith("Freq: 0."));
		TimerTask firstSpawn = o.spawnTask;
		// An expireTime of 0 puts the expiry in the past, so the next death check kills the ghost.
		ghost.expireTime = 0;
		AppHost.pump(500);
		assertFalse(shown(o.ghostPoint) || shown(o.spiritInfoLayout) || shown(o.communicationLayout) || o.ghostDetected);
		assertEquals("Signal lost", o.soundManager.voiceText);
		// Death schedules a new spawn task, and its scheduled time minus now must fall between 9
		// and 15 seconds.
		assertNotSame(firstSpawn, o.spawnTask);
		long delay = o.spawnTask.scheduledExecutionTime() - System.currentTimeMillis();
		assertTrue(delay > 9000 && delay <= 15000);
		// The new spawn task is run at once instead of waiting, which produces a different ghost.
		o.spawnTask.run();
		idle();
		assertNotSame(ghost, o.ghost);
		assertTrue(shown(o.ghostPoint));
	}

	/** Leaving the main screen stops its timer; a task's post still pending schedules nothing. */
	@Test
	public void destroyStopsTheTimer() {
		// The schedule task posts work. After destroy, idle flushes that pending post, and
		// schedule on the cancelled java.util.Timer throws IllegalStateException.
		new GhostScheduleTask(o).run();
		controller.pause().stop().destroy();
		idle();
		assertThrows(IllegalStateException.class, () -> o.timer.schedule(new GhostScheduleTask(o), 0));
	}

	/** GhostDeathTask: unfaced, the arrow follows the side of the ghost (theta <= 0 right); faced, the frequency keeps within the setting. */
	@Test
	public void arrowsFollowTheSideAndFrequencyTheSetting() {
		MyApplication.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("frequency", 0).commit();
		new GhostSpawnTask(o).run();
		idle();
		// Each row is {theta, 1 if the left arrow shows, else 0}: 0.5 shows the left arrow, while
		// -0.5 and 0 show the right.
		double[][] sides = {{0.5, 1}, {-0.5, 0}, {0, 0}};
		for (double[] side : sides) {
			o.updateGhostPoint(5, side[0], 0);
			new GhostDeathTask(o).run();
			idle();
			assertEquals(side[1] == 1, shown(o.leftArrow));
			assertEquals(side[1] == 0, shown(o.rightArrow));
		}
		// With the frequency setting at 0, a ghost frequency of 0.5 is shown as 0.1000.
		o.ghost.frequency = 0.5;
		o.updateGhostPoint(5, 0, 1);
		new GhostDeathTask(o).run();
		idle();
		assertEquals("Freq: 0.1000", o.frequencyText.getText().toString());
	}

	/** Voice messages are skipped while the app is in the background; the ghost still lives, talks in text and dies. */
	@Test
	public void noVoiceInTheBackground() {
		// Marks the app as in the background; ObserverDevice restores the old value after the
		// test.
		MyApplication.observerPaused = true;
		new GhostSpawnTask(o).run();
		idle();
		// The ghost is placed where it is faced, so the speech task gives it a word.
		o.updateGhostPoint(5, 0, 1);
		new GhostSpeechTask(o).run();
		idle();
		assertTrue(o.wordText.getText().length() > 0);
		o.ghost.expireTime = 0;
		new GhostDeathTask(o).run();
		idle();
		assertFalse(o.ghostDetected);
		// An empty voiceText shows that no voice message was given.
		assertEquals("", o.soundManager.voiceText);
	}

	/** The faced ghost's word is spoken into the WAV; its text shows only once translation is bought. */
	@Test
	public void facedGhostSpeaksItsWord() throws Exception {
		// The file is deleted first, so the later wait only sees a WAV written during this test.
		File wav = new File(Environment.getExternalStorageDirectory(), "GhostObserver/voice/ghost_voice.wav");
		wav.delete();
		o.ghost = new Ghost();
		o.ghostDetected = true;
		o.updateGhostPoint(5, 0, 1);
		o.radarPeriod = 50;
		// Speech runs in both passes, but the word shows only once translation is bought.
		for (boolean bought : new boolean[] {false, true}) {
			InAppManager.translationUnlocked = bought;
			new GhostSpeechTask(o).run();
			idle();
			AppHost.pump(200);
			assertEquals(bought, shown(o.wordText));
		}
		assertTrue(o.wordText.getText().length() > 0 && o.soundManager.voiceText.length() > 0);
		// Polls until the file passes 1000 bytes, then checks that its first four bytes are the
		// RIFF header of a WAV.
		for (int i = 0; i < 300 && wav.length() < 1000; i++) AppHost.pump(10);
		assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, "US-ASCII"));
	}

	/** The amplification task moves the gauge bars, which keep within the amplification setting. */
	@Test
	public void gaugeBarsMoveWithinAmplification() {
		// Amplification is set to 0 and every bar starts at 1.0.
		MyApplication.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("amplification", 0).commit();
		for (int i = 0; i < o.dataSeries.getItemCount(); i++) o.dataSeries.set(i, "GhostObserver", 1.0);
		Set<Double> seen = new HashSet<>();
		for (int run = 0; run < 20; run++) {
			new AmplificationTask(o).run();
			idle();
			XYSeries bars = o.dataset.getSeriesAt(0);
			for (int i = 0; i < bars.getItemCount(); i++) seen.add(bars.getY(i));
		}
		// Over twenty runs the bars take exactly the values 0, 0.5 and 1.0, with no other values.
		assertEquals(new HashSet<>(Arrays.asList(0.0, 0.5, 1.0)), seen);
	}
}
