/*
 * Drives the whole app under Robolectric as a scripted session. It launches the launcher activity,
 * then grants permission requests, taps the onboarding skip button and builds whatever activity
 * the app starts next. This repeats until an unfinished GhostObserver with no pending permission
 * request is on screen. There it connects the camera to the preview surface, then every 100 ms
 * feeds sensor readings for a turning phone plus a fixed camera frame. It prints the visible state
 * every 3 seconds, or whenever the spirit panel toggles.
 */
package com.jalsalio.lloyd.ghostobserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver.activity.LoadingActivity;
import com.jalsalio.lloyd.ghostobserver.activity.OnboardingActivity;
import com.jalsalio.lloyd.ghostobserver2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a phone would and plays the device and the user: the launcher, the permission answers, the
 * onboarding's skip button, then on the main screen the preview surface, camera frames and a slowly turning phone
 * for -Dseconds (default 30). Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		// Read from a system property, for example -Dseconds=60.
		long seconds = Long.getLong("seconds", 30);
		Activity activity = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// A GhostObserver that is finishing or still asking for a permission is not the final
		// screen, so follow runs again.
		while (!(activity instanceof GhostObserver) || activity.isFinishing()
				|| shadowOf(activity).getLastRequestedPermission() != null) {
			activity = follow(activity);
		}
		GhostObserver observer = (GhostObserver) activity;
		playDevice(observer, seconds);
	}

	/** Answers what the screen asks, waits, and builds the next screen that the app starts. */
	private Activity follow(Activity activity) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		if (request != null) {
			// The grant is also applied to the application shadow, so later permission checks see
			// it and not only the activity callback.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			// A new int array holds only zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
			// every requested permission reads as granted.
			int[] granted = new int[request.requestedPermissions.length];
			System.out.println("  user grants " + String.join(", ", request.requestedPermissions));
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		if (activity instanceof OnboardingActivity) {
			System.out.println("  user taps skip");
			activity.findViewById(R.id.skip).performClick();
		}
		Intent next;
		// Polls the main looper in 50 ms steps until the app starts another activity, with no time
		// limit.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
			pump(50);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return launch(type, next);
	}

	/** Creates the screen as the phone does: one that finishes in onCreate is never started or resumed. */
	public static Activity launch(Class<? extends Activity> type, Intent intent) {
		// create() runs onCreate. An activity that has called finish() by then is left in that
		// state, as on a device.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		print(controller.get());
		return controller.get();
	}

	private void playDevice(GhostObserver observer, long seconds) throws Exception {
		SurfaceView preview = find(observer.bodyLayout, SurfaceView.class);
		// Reports the preview surface as created and then changed, as the system does once the
		// view is laid out.
		observer.cameraManager.surfaceCreated(preview.getHolder());
		observer.cameraManager.surfaceChanged(preview.getHolder(), PixelFormat.RGBX_8888, 1, 1);
		// Gives the main looper half a second to run whatever the surface callbacks posted.
		pump(500);
		SensorManager sensors = (SensorManager) observer.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		byte[] frame = pattern(320, 240);
		long start = System.currentTimeMillis(), nextReport = 0;
		boolean facing = false;
		while (System.currentTimeMillis() - start < seconds * 1000) {
			long elapsed = System.currentTimeMillis() - start;
			// The phone stands upright and turns clockwise at 12 degrees a second.
			double heading = Math.toRadians(elapsed * 12 / 1000.0);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {0f, 9.81f, 0f}).setTimestamp(elapsed).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
					.setValues(new float[] {(float) (-30 * Math.sin(heading)), -40f, (float) (-30 * Math.cos(heading))})
					.setTimestamp(elapsed).build());
			// The same test frame is fed on every step, with no camera object.
			observer.cameraManager.onPreviewFrame(frame, null);
			pump(100);
			// Reports when 3 seconds have passed since the last report, or at once when the spirit
			// panel's visibility differs from the last report.
			if (elapsed >= nextReport || shown(observer.spiritInfoLayout) != facing) {
				facing = shown(observer.spiritInfoLayout);
				// Taking the heading modulo 360 keeps the printed angle below 360 after the first
				// full turn.
				report(observer, elapsed, Math.toDegrees(heading) % 360);
				nextReport = elapsed + 3000;
			}
		}
	}

	private static void report(GhostObserver o, long elapsed, double heading) {
		System.out.printf("  t=%2ds heading %3.0f: ghost point %s at (%.0f, %.0f); arrow %s; spirit panel %s; communication %s;"
				+ " spirit texts [%s | %s | %s]; word '%s'%n",
				elapsed / 1000, heading, shown(o.ghostPoint) ? "visible" : "hidden", o.ghostPoint.getX(), o.ghostPoint.getY(),
				shown(o.leftArrow) ? "left" : shown(o.rightArrow) ? "right" : "none", shown(o.spiritInfoLayout) ? "shown" : "hidden",
				shown(o.communicationLayout) ? "shown" : "hidden", o.typeText.getText(), o.ageText.getText(), o.frequencyText.getText(),
				shown(o.wordText) ? o.wordText.getText() : "");
	}

	public static boolean shown(View view) {
		// Null counts as hidden, so a missing view does not break a report.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/** A plain NV21 test pattern: vertical grey bars, neutral chroma. */
	private static byte[] pattern(int width, int height) {
		// An NV21 frame is width×height luma bytes plus half as many chroma bytes: 320×240 gives
		// 76800 + 38400 = 115200.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int i = 0; i < frame.length; i++) {
			// Luma steps up by 30 every 40 columns: columns 0–39 are 0, 40–79 are 30, up to 210
			// for columns 280–319. Every chroma byte is 128, the neutral value.
			frame[i] = (byte) (i < width * height ? (i % width) / 40 * 30 : 128);
		}
		return frame;
	}

	public static void pump(long millis) throws InterruptedException {
		// Advances the main looper's clock by 10 ms and also sleeps 10 ms of real time, so
		// background threads get time too. The total rounds up to a multiple of 10 ms.
		for (long waited = 0; waited < millis; waited += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	private static void print(Activity activity) {
		System.out.println("screen " + activity.getClass().getSimpleName() + ": "
				+ texts(activity.getWindow().getDecorView(), new ArrayList<>()));
	}

	public static List<String> texts(View view, List<String> out) {
		// A hidden view and its whole subtree are skipped, so only visible text is collected.
		if (view == null || view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	public static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first with the parent before its children, and returns the first match or
		// null.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
