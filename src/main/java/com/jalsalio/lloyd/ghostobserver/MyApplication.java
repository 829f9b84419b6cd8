/*
 * Sets up process-wide state when the app starts: it reads the two unlock flags from the "Inapp"
 * preferences into InAppManager, loads the two native libraries, initializes the image loader and
 * OneSignal, and prepares a looping background melody at 30% volume. Activities then reach this
 * shared state through static members: getAppContext, setCurrentActivity, playMelody and
 * pauseMelody. All of them assume onCreate has already run.
 */
package com.jalsalio.lloyd.ghostobserver;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.jalsalio.lloyd.ghostobserver.activity.GhostBaseActivity;
import com.jalsalio.lloyd.ghostobserver2.R;
import com.jalsalio.lloyd.inapp.InAppManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;

public class MyApplication extends Application {
	// static members
	public static InAppManager activityObserver;
	public static boolean observerPaused;
	public static MyApplication instance;
	private static Context appContext;
	private static MediaPlayer melodyPlayer;
	// activity managing
	private static GhostBaseActivity currentActivity;

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * The activity is forwarded to the observer only once the observer exists, so a call made
	 * before onCreate still records the current activity.
	 */
	public static void setCurrentActivity(GhostBaseActivity currentActivity) {
		if (activityObserver != null)
			activityObserver.setActivity(currentActivity);
		MyApplication.currentActivity = currentActivity;
	}

	// melody playing

	public static void playMelody() {
		// melodyPlayer is created in onCreate, so calling this or pauseMelody before then throws a
		// NullPointerException.
		melodyPlayer.start();
	}

	public static void pauseMelody() {
		melodyPlayer.pause();
	}

	// lifecycle

	@Override
	public void onCreate() {
		super.onCreate();
		InAppManager.spiritismUnlocked = getApplicationContext().getSharedPreferences("Inapp", 0).getBoolean("ghostobserver_spiritism", false);
		InAppManager.translationUnlocked = getApplicationContext().getSharedPreferences("Inapp", 0).getBoolean("ghostobserver_traduction_ghost", false);
		System.loadLibrary("opencv_java3");
		System.loadLibrary("GhostObserver");

		// Create global configuration and initialize the image loader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).build();
		ImageLoader.getInstance().init(config);

		// This must be assigned before MediaPlayer.create below, which takes appContext.
		appContext = getApplicationContext();

		activityObserver = new InAppManager();

		melodyPlayer = MediaPlayer.create(appContext, R.raw.ghost_melody);
		melodyPlayer.setLooping(true); // Set looping
		melodyPlayer.setVolume(0.3f, 0.3f);

		// show notifications while the app is in focus
		OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).a(true).init();

		// instance is published only after every setup step above has finished.
		instance = this;
	}

}
