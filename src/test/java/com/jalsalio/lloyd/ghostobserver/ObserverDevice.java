package com.jalsalio.lloyd.ghostobserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver2.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The main screen with its permissions granted, and the phone under it: preview surface, turns and frames. */
public abstract class ObserverDevice {
	protected ActivityController<GhostObserver> controller;
	protected GhostObserver o;
	private boolean observerPaused;

	@Before
	public void launch() {
		observerPaused = MyApplication.observerPaused;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		controller = Robolectric.buildActivity(GhostObserver.class).setup();
		o = controller.get();
	}

	@After
	public void stop() throws Exception {
		o.timer.cancel();
		o.ghostIsDead();
		o.cameraManager.reset();
		MyApplication.observerPaused = observerPaused;
		// Voice and ghost loading left running would write into the next test's files (the native paths are global).
		FutureTask<Void> drained = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		drained.get(10, TimeUnit.SECONDS);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the preview surface and waits until the frames reach the preview. */
	protected void openCamera() throws InterruptedException {
		SurfaceHolder holder = AppHost.find(o.bodyLayout, SurfaceView.class).getHolder();
		o.cameraManager.surfaceCreated(holder);
		o.cameraManager.surfaceChanged(holder, PixelFormat.RGBX_8888, 1, 1);
		for (int i = 0; i < 300 && preview().getDrawable() == null; i++) {
			o.cameraManager.onPreviewFrame(new byte[320 * 240 * 3 / 2], null);
			AppHost.pump(10);
		}
	}

	/**
	 * Turns the upright phone as AppHost.playDevice does, to where ManagerSensor reads the heading (degrees clockwise);
	 * it reads the way the screen faces, so the camera looks the opposite way.
	 */
	protected void turn(double degrees) {
		double h = Math.toRadians(degrees);
		send(Sensor.TYPE_ACCELEROMETER, 0f, 9.81f, 0f);
		send(Sensor.TYPE_MAGNETIC_FIELD, (float) (30 * Math.sin(h)), -40f, (float) (30 * Math.cos(h)));
	}

	private void send(int type, float... values) {
		SensorManager sensors = (SensorManager) o.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
	}

	/** Hands a black frame to the preview callback; returns the brightest grey of the preview then shown. */
	protected int frame() {
		o.cameraManager.onPreviewFrame(new byte[320 * 240 * 3 / 2], null);
		idle();
		Bitmap shown = ((BitmapDrawable) preview().getDrawable()).getBitmap();
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		int brightest = 0;
		for (int p : pixels) brightest = Math.max(brightest, p & 0xff);
		return brightest;
	}

	private ImageView preview() {
		return o.findViewById(R.id.imageview_camera);
	}
}
