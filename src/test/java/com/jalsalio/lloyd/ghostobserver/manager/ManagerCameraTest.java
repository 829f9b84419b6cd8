package com.jalsalio.lloyd.ghostobserver.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;

import com.jalsalio.lloyd.ghostobserver.AppHost;
import com.jalsalio.lloyd.ghostobserver.ObserverDevice;
import com.jalsalio.lloyd.ghostobserver.g.GhostSpawnTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ManagerCameraTest extends ObserverDevice {

	/** Frames go through the native code; the radar point follows the turning phone and the faced ghost is drawn. */
	@Test
	public void radarAndPreviewFollowTheTurningPhone() throws Exception {
		// Spawns the ghost first, so o.ghost exists when its angle is read below.
		new GhostSpawnTask(o).run();
		openCamera();
		double angle = Math.toDegrees(o.ghost.angle);
		turn(angle);
		int drawn = 0;
		// Up to 100 frames, pumping 20 after each, until one of them draws the ghost.
		for (int i = 0; i < 100 && drawn == 0; i++) {
			drawn = frame();
			AppHost.pump(20);
		}
		assertTrue(drawn > 0);
		assertTrue(o.ghostInView);
		float facedX = o.ghostPoint.getX();
		// Turning 90 degrees past the ghost gives a bearing of +90, out of view and to the left,
		// so the radar point's x gets smaller.
		turn(angle + 90);
		assertEquals(0, frame());
		assertFalse(o.ghostInView);
		assertTrue(o.ghostPoint.getX() < facedX);
	}

	/** ImageProcessing: the bearing relative to the heading wraps and is signed (+ left), the in-view flag, where the ghost is drawn; zeros and nothing drawn with no live ghost. */
	@Test
	public void imageProcessingPlacesTheGhostAroundTheHeading() {
		o.cameraManager.loadManGhosts(null);
		o.setTypeGhost(0, 0);
		o.setDistanceGhost(4);
		o.setBornDate(0);
		// Born at 0 and dying at 1e13, the ghost is alive at the current time 1e6.
		o.setDeathDate(1e13);
		o.setCurrentTime(1e6);
		o.setAngleGhost(Math.toRadians(350));
		o.ghostIsCreate();
		// Heading 10 with the ghost at 350: 10 - 350 = -340, which wraps to +20, so the ghost is
		// drawn in the left half.
		assertProcessed(10, 20, 1, 1, 0);
		o.setAngleGhost(Math.toRadians(10));
		assertProcessed(-10, -20, 1, 0, 1);
		// Heading 60 gives +50, which is outside the view, so nothing is drawn.
		assertProcessed(60, 50, 0, 0, 0);
		o.ghostIsDead();
		double[] none = process(10, new int[2]);
		assertArrayEquals(new double[] {0, 0, 0}, none, 0);
	}

	private void assertProcessed(double heading, double bearing, double inView, int left, int right) {
		int[] drawn = new int[2];
		double[] values = process(heading, drawn);
		assertEquals(4, values[0], 0);
		assertEquals(bearing, Math.toDegrees(values[1]), 0.5);
		assertEquals(inView, values[2], 0);
		assertEquals(left, Math.min(1, drawn[0]));
		assertEquals(right, Math.min(1, drawn[1]));
	}

	/** Processes a black frame (rows x cols as the app hands it over); drawn gets the lit pixels of its left and right halves. */
	private double[] process(double heading, int[] drawn) {
		turn(heading);
		// Mat.zeros takes rows then cols, giving 320 rows of 240, which ImageProcessing receives
		// as 240, 320; Rect takes x, y, width, height.
		Mat frame = Mat.zeros(320, 240, CvType.CV_8UC1);
		double[] values = o.cameraManager.ImageProcessing(240, 320, frame.nativeObj);
		drawn[0] = Core.countNonZero(frame.submat(new Rect(0, 0, 120, 320)));
		drawn[1] = Core.countNonZero(frame.submat(new Rect(120, 0, 120, 320)));
		return values;
	}

	/** A camera unavailable at the first surface (no preview sizes) is tried again with the next surface. */
	@Test
	public void cameraIsTriedAgainWithTheNextSurface() throws Exception {
		Camera busy = Camera.open();
		shadowOf(busy.getParameters()).initSupportedPreviewSizes();
		busy.release();
		o.cameraManager.surfaceCreated(AppHost.find(o.bodyLayout, SurfaceView.class).getHolder());
		for (int i = 0; i < 200 && !o.cameraManager.cameraUnavailable; i++) AppHost.pump(10);
		assertTrue(o.cameraManager.cameraUnavailable);
		o.cameraManager.reset();
		ShadowCamera.clearCameraInfo();
		openCamera();
		// camera is private and read by name through reflection, so renaming the field breaks this
		// test.
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(o.cameraManager, "camera")).isPreviewing());
	}

	/** GhostObserver.onPause releases the camera (ManagerCamera.reset). */
	@Test
	public void pauseReleasesTheCamera() throws Exception {
		o.cameraManager.surfaceCreated(AppHost.find(o.bodyLayout, SurfaceView.class).getHolder());
		for (int i = 0; i < 200 && ReflectionHelpers.getField(o.cameraManager, "camera") == null; i++) AppHost.pump(10);
		Camera camera = ReflectionHelpers.getField(o.cameraManager, "camera");
		controller.pause();
		for (int i = 0; i < 200 && !shadowOf(camera).isReleased(); i++) AppHost.pump(10);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ReflectionHelpers.getField(o.cameraManager, "camera"));
	}
}
