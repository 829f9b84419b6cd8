package com.jalsalio.lloyd.ghostobserver.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.jalsalio.lloyd.ghostobserver.AppHost;
import com.jalsalio.lloyd.ghostobserver2.R;
import com.jalsalio.lloyd.inapp.InAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	private static GhostObserver observer;
	static final byte[] FRAME = new byte[320 * 240 * 3 / 2];

	/** The main screen with every permission granted, its camera running and the inventory in. */
	public static GhostObserver observer() throws InterruptedException {
		app().grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
		observer = (GhostObserver) AppHost.launch(GhostObserver.class, new Intent());
		SurfaceHolder preview = AppHost.find(observer.bodyLayout, SurfaceView.class).getHolder();
		observer.cameraManager.surfaceCreated(preview);
		observer.cameraManager.surfaceChanged(preview, 0, 1, 1);
		AppHost.pump(500);
		SpiritismActivityTest.inventory(observer);
		return observer;
	}

	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	public static String started() {
		Intent next = app().getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	public static boolean logged(String tag, String start) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
	}

	/** Cancels the main screen's timer and releases its camera. */
	public static void stop() {
		if (observer != null) {
			observer.timer.cancel();
			observer.cameraManager.reset();
			observer = null;
		}
	}

	@After
	public void tearDown() {
		stop();
		InAppManager.translationUnlocked = false;
	}

	/** The next frame is saved, the ad closes into the share screen, the banner is appended, share sends it. */
	@Test
	public void pictureIsTakenAndShared() throws Exception {
		GhostObserver o = observer();
		o.bodyLayout.findViewWithTag("TakePicture").performClick();
		o.cameraManager.onPreviewFrame(FRAME, null);
		assertTrue(logged("InterstitialAd", "shown"));
		Intent next = app().getNextStartedActivity();
		String path = next.getStringExtra("pathPicture");
		int taken = BitmapFactory.decodeFile(path).getHeight();

		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, next).setup();
		Activity share = controller.get();
		int shared = BitmapFactory.decodeFile(path).getHeight();
		assertTrue(taken > 0 && shared > taken);
		SpiritismActivityTest.waitFor(() -> ((ImageView) share.findViewById(R.id.activity_share_imageView_picture)).getDrawable() != null);
		share.findViewById(R.id.relativelayout_share).performClick();
		Intent chooser = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(uri.toString().startsWith("content://com.jalsalio.lloyd.ghostobserver.provider/pictures/"));
		share.getContentResolver().openFileDescriptor(uri, "r").close();
		// Recreated (rotation), the screen shares the picture as it is: no second banner.
		controller.recreate();
		assertEquals(shared, BitmapFactory.decodeFile(path).getHeight());
	}

	/** Storage that can't be written: no picture is saved, an error shows and no share screen opens. */
	@Test
	public void unsavedPictureOpensNoShareScreen() throws Exception {
		GhostObserver o = observer();
		// The storage is missing: where it should be there is only a plain file.
		ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("sdcard", null).toPath());
		o.bodyLayout.findViewWithTag("TakePicture").performClick();
		o.cameraManager.onPreviewFrame(FRAME, null);
		assertNull(started());
		assertEquals("An error occured", ShadowToast.getTextOfLatestToast());
	}

	/** Only the frame after the tap is saved, once; once bought, no ad and the share screen opens at once. */
	@Test
	public void onlyTheNextFrameIsSavedAndNoAdOnceBought() throws Exception {
		GhostObserver o = observer();
		InAppManager.translationUnlocked = true;
		o.cameraManager.onPreviewFrame(FRAME, null);
		assertNull(started());
		o.bodyLayout.findViewWithTag("TakePicture").performClick();
		o.cameraManager.onPreviewFrame(FRAME, null);
		o.cameraManager.onPreviewFrame(FRAME, null);
		assertEquals(ShareActivity.class.getName(), started());
		assertNull(started());
		assertFalse(logged("InterstitialAd", "shown"));
	}

	/** A share screen without a picture sends nothing. */
	@Test
	public void noPictureNothingToShare() {
		AppHost.launch(ShareActivity.class, new Intent()).findViewById(R.id.relativelayout_share).performClick();
		assertNull(started());
	}
}
