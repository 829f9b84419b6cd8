/*
 * Checks the application's startup against Robolectric's application instance: its statics, the
 * image loader, push logging, and reading the unlock flags from the "Inapp" preferences. It also
 * checks that the melody plays while a settings screen is resumed and stops when it pauses.
 */
package com.jalsalio.lloyd.ghostobserver;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.jalsalio.lloyd.ghostobserver.activity.SettingsActivity;
import com.jalsalio.lloyd.inapp.InAppManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@After
	public void lock() {
		// The unlock flags are statics that onCreate sets, so they are reset after each test.
		InAppManager.spiritismUnlocked = false;
		InAppManager.translationUnlocked = false;
	}

	/** The start reads each unlock flag from "Inapp" and sets up context, image loader, in-app manager, melody and push. */
	@Test
	public void startSetsUpTheApp() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MyApplication.instance);
		assertSame(app, MyApplication.getAppContext());
		assertNotNull(MyApplication.activityObserver);
		assertTrue(ImageLoader.getInstance().isInited());
		// Log output under the OneSignal tag is taken as a sign that push setup ran.
		assertFalse(ShadowLog.getLogsForTag("OneSignal").isEmpty());
		SharedPreferences inapp = app.getSharedPreferences("Inapp", 0);
		// Both combinations are tried, so each flag is shown to follow its own key rather than a
		// default value.
		for (boolean spiritism : new boolean[] {true, false}) {
			// commit() writes the values synchronously, before onCreate reads them.
			inapp.edit().putBoolean("ghostobserver_spiritism", spiritism).putBoolean("ghostobserver_traduction_ghost", !spiritism).commit();
			// onCreate runs again on the same application, so that it re-reads the preferences.
			app.onCreate();
			assertEquals(spiritism, InAppManager.spiritismUnlocked);
			assertEquals(!spiritism, InAppManager.translationUnlocked);
		}
		// The player is a private static field, so it is read by reflection.
		Field field = MyApplication.class.getDeclaredField("melodyPlayer");
		field.setAccessible(true);
		MediaPlayer melody = (MediaPlayer) field.get(null);
		// setup() takes the screen through create, start and resume.
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertTrue(melody.isPlaying());
		screen.pause();
		assertFalse(melody.isPlaying());
	}
}
