package com.jalsalio.lloyd.ghostobserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.android.vending.billing.InAppBillingService;
import com.jalsalio.lloyd.ghostobserver2.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, as a phone would have it: the melody's media info for Robolectric's MediaPlayer (which never
 * reads media), the accelerometer and magnetometer, Google Play's billing service (the stand-in), then the app's
 * own start.
 */
public class HostApplication extends MyApplication {

	@Override
	public void onCreate() {
		// The melody reports one hour (3,600,000 ms) with no preparation delay. This is set before
		// super.onCreate, so the app's start finds it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + getPackageName() + "/" + R.raw.ghost_melody),
				new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Added so getDefaultSensor returns these sensors in AppHost.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName play = new ComponentName("com.android.vending", InAppBillingService.class.getName());
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = play.getPackageName();
		info.serviceInfo.name = play.getClassName();
		// Makes queryIntentServices non-empty, which IabHelper.startSetup checks before binding.
		shadowOf(getPackageManager()).addResolveInfoForIntent(billing, info);
		// bindService for this intent connects to the given binder.
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing, play, new InAppBillingService().onBind(billing));
		// A new install: the runtime permissions wait for the user's answer.
		shadowOf(this).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);
		// Runs last, so the app's own start sees every host fixture above.
		super.onCreate();
	}
}
