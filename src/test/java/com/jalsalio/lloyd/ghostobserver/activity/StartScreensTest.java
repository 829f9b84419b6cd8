/*
 * Tests the start of the app under Robolectric: the onboarding pages, the loading bars, the main
 * screen's permission requests and restart, the settings bars and how back closes screens. Each
 * test launches activities through AppHost or an ActivityController and reads started intents one
 * at a time from the shadow application, so the order in which intents are consumed matters. The
 * "my_preferences" and "Settings" preferences carry state between screens, and the main screen is
 * built with the inherited observer helper.
 */
package com.jalsalio.lloyd.ghostobserver.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.jalsalio.lloyd.ghostobserver.AppHost.launch;
import static com.jalsalio.lloyd.ghostobserver.AppHost.pump;
import static com.jalsalio.lloyd.ghostobserver.AppHost.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.jalsalio.lloyd.ghostobserver.MainScreens;
import com.jalsalio.lloyd.ghostobserver.g.AmplificationTask;
import com.jalsalio.lloyd.ghostobserver.ghost.Ghost;
import com.jalsalio.lloyd.ghostobserver2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class StartScreensTest extends MainScreens {
	/**
	 * The three permissions are listed in the order the main screen requests them;
	 * assertArrayEquals checks that order too.
	 */
	private static final String[] PERMISSIONS = {CAMERA, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Pops the next started intent from the shadow application's queue; each call consumes one,
	 * and null means none is left.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Consumes intents until one carries permissionAsked set to true, the mark of the main screen
	 * restarting itself. When it returns false the queue has been emptied.
	 */
	private boolean restarted() {
		for (Intent intent; (intent = next()) != null; ) {
			if (intent.getBooleanExtra("permissionAsked", false)) return true;
		}
		return false;
	}

	/**
	 * Runs the work queued on the main looper, such as posts made by dialog clicks.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Mode 0 is MODE_PRIVATE.
	 */
	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	/** A first launch shows the onboarding; next pages to the last page, where done stores the flag and opens the loading screen. */
	@Test
	public void firstLaunchOnboarding() {
		// Without the onboarding flag the loading screen finishes at once and queues the
		// onboarding, which the next line launches from that intent.
		assertTrue(launch(LoadingActivity.class, new Intent()).isFinishing());
		Activity onboarding = launch(OnboardingActivity.class, next());
		ViewPager pager = onboarding.findViewById(R.id.pager);
		Button nextButton = onboarding.findViewById(R.id.next);
		View skip = onboarding.findViewById(R.id.skip);
		// Each tap on next moves one page. Skip disappears on the last page, index 2, where next
		// becomes the done button.
		nextButton.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shown(skip));
		nextButton.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(shown(skip));
		assertEquals(app.getString(R.string.onboard_done), nextButton.getText().toString());
		// The flag is still unset before done is tapped.
		assertFalse(prefs("my_preferences").getBoolean("onboarding_complete", false));
		// Tapping done on the last page leaves the pager on page 2, finishes the onboarding and
		// stores the flag.
		nextButton.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(onboarding.isFinishing());
		assertTrue(prefs("my_preferences").getBoolean("onboarding_complete", false));
		assertEquals(LoadingActivity.class.getName(), next().getComponent().getClassName());
	}

	/** Onboarding: skip on the first page stores the flag and opens the loading screen. */
	@Test
	public void skipFinishesOnboarding() {
		// Skip works on the first page, with no page turned before it.
		Activity onboarding = launch(OnboardingActivity.class, new Intent());
		onboarding.findViewById(R.id.skip).performClick();
		assertTrue(onboarding.isFinishing());
		assertTrue(prefs("my_preferences").getBoolean("onboarding_complete", false));
		assertEquals(LoadingActivity.class.getName(), next().getComponent().getClassName());
	}

	/** The stage bars fill one after another, their labels appear, the total fills, then the main screen opens. */
	@Test
	public void loadingFillsBarsThenOpensMain() throws Exception {
		// The flag is set up front so the loading screen goes past the onboarding; commit writes
		// synchronously, so the value is in place before launch.
		prefs("my_preferences").edit().putBoolean("onboarding_complete", true).commit();
		Activity loading = launch(LoadingActivity.class, new Intent());
		// The first three bars are the stages and the fourth is the total.
		ProgressBar[] bars = {loading.findViewById(R.id.progressBar_uEMF), loading.findViewById(R.id.progressBar_k2rem),
				loading.findViewById(R.id.progressBar_gauss), loading.findViewById(R.id.progressBar_total)};
		int[] labels = {R.id.textview_uEMF_ok, R.id.textview_k2rem_ok, R.id.textview_gauss_ok};
		assertFalse(shown(loading.findViewById(labels[0])));
		Intent intent;
		// Polls up to 200 times with pump(50) until an intent appears. At each step a stage may
		// have progress only once the stage before it has reached 50, so the bars fill in order.
		for (int i = 0; (intent = next()) == null && i < 200; i++) {
			pump(50);
			assertTrue(bars[1].getProgress() == 0 || bars[0].getProgress() == 50);
			assertTrue(bars[2].getProgress() == 0 || bars[1].getProgress() == 50);
		}
		assertEquals(GhostObserver.class.getName(), intent.getComponent().getClassName());
		// At the end every stage is at 50 with its label shown, and the total holds their sum, 3 ×
		// 50 = 150.
		for (int i = 0; i < 3; i++) {
			assertEquals(50, bars[i].getProgress());
			assertTrue(shown(loading.findViewById(labels[i])));
		}
		assertEquals(150, bars[3].getProgress());
	}

	/** LoadingActivity: a pause stops the bars and the main screen does not open. */
	@Test
	public void pauseStopsLoading() throws Exception {
		prefs("my_preferences").edit().putBoolean("onboarding_complete", true).commit();
		// The controller keeps hold of the activity so it can be paused partway through loading.
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		pump(300);
		// After the pause, pump(200) runs before the total is sampled; the next 400 must not move
		// it.
		loading.pause();
		pump(200);
		ProgressBar total = loading.get().findViewById(R.id.progressBar_total);
		int stopped = total.getProgress();
		pump(400);
		assertEquals(stopped, total.getProgress());
		// A value strictly between 0 and 150 shows that loading had started and was cut short.
		assertTrue(stopped > 0 && stopped < 150);
		assertNull(next());
	}

	/** The main screen asks for camera, storage and microphone; once granted it restarts with permissionAsked and lays out radar, needle, gauge, buttons and panels. */
	@Test
	public void mainScreenAsksThenLaysOut() {
		// With no permission granted, the screen asks with request code 1 and leaves its views
		// unbuilt, so radarLayout stays null.
		GhostObserver first = observer(new Intent(app, GhostObserver.class));
		ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		assertNull(first.radarLayout);
		// The grants are set on the shadow before the result is delivered; new int[3] is all
		// zeros, which is PERMISSION_GRANTED for each permission.
		shadowOf(app).grantPermissions(PERMISSIONS);
		first.onRequestPermissionsResult(1, PERMISSIONS, new int[3]);
		assertTrue(first.isFinishing());
		// The restart intent carries permissionAsked; launching it gives a screen that asks for
		// nothing and lays out its views.
		Intent intent = next();
		assertTrue(intent.getBooleanExtra("permissionAsked", false));
		GhostObserver main = observer(intent);
		assertNull(shadowOf(main).getLastRequestedPermission());
		for (View view : new View[] {main.radarView, main.radarNeedle, main.needle, main.radarLayout, main.gaugeView,
				main.cameraButton, main.settingsButton, main.spiritismButton}) {
			assertTrue(view.isShown());
		}
		// The gauge view is placed inside gaugeLayout.
		assertSame(main.gaugeLayout, main.gaugeView.getParent());
		// The ghost point, the arrows and the panels stay hidden on a fresh main screen.
		for (View view : new View[] {main.ghostPoint, main.leftArrow, main.rightArrow, main.spiritInfoLayout, main.communicationLayout}) {
			assertFalse(shown(view));
		}
	}

	/** onRequestPermissionsResult: camera denied shows the explanation, OK asks for the camera again with code 100, whose grant restarts the screen. */
	@Test
	public void cameraDeniedExplainsAndAsksAgain() {
		GhostObserver first = observer(new Intent(app, GhostObserver.class));
		// -1 is PERMISSION_DENIED for the camera, and the other two permissions are granted.
		first.onRequestPermissionsResult(1, PERMISSIONS, new int[] {-1, 0, 0});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.explanation_permission_camera), shadowOf(dialog).getMessage().toString());
		// A denial alone does not restart the screen.
		assertFalse(restarted());
		// The new request made by the positive button runs on the main looper, so idle comes
		// before the request is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
		// A grant on code 100 finishes the screen and restarts it.
		first.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {0});
		assertTrue(first.isFinishing());
		assertTrue(restarted());
	}

	/** Main screen: with the camera granted it still asks for the rest but lays out at once, and the answer does not restart it. */
	@Test
	public void cameraGrantedLaysOutWhileAsking() {
		// Only the camera is granted: the screen still requests all three with code 1 but builds
		// its layout at once.
		shadowOf(app).grantPermissions(CAMERA);
		GhostObserver main = observer(new Intent(app, GhostObserver.class));
		assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
		assertNotNull(main.radarLayout);
		// Denying storage and the microphone neither finishes nor restarts the screen.
		main.onRequestPermissionsResult(1, PERMISSIONS, new int[] {0, -1, -1});
		assertFalse(main.isFinishing());
		assertFalse(restarted());
	}

	/** The bars are stored in "Settings", shown again next time, and cap a new ghost's frequency and the gauge task. */
	@Test
	public void settingsStoredAndRead() {
		Activity settings = launch(SettingsActivity.class, new Intent());
		SeekBar frequency = settings.findViewById(R.id.seekbar_frequency);
		SeekBar amplification = settings.findViewById(R.id.seekbar_amplification);
		// With nothing stored, both bars start at 45.
		assertEquals(45, frequency.getProgress());
		assertEquals(45, amplification.getProgress());
		// Moving a bar writes its value to "Settings" straight away; -1 stands for a missing key
		// when the value is read back.
		frequency.setProgress(0);
		amplification.setProgress(0);
		assertEquals(0, prefs("Settings").getInt("frequency", -1));
		assertEquals(0, prefs("Settings").getInt("amplification", -1));
		settings = launch(SettingsActivity.class, new Intent());
		assertEquals(0, ((SeekBar) settings.findViewById(R.id.seekbar_frequency)).getProgress());
		assertEquals(0, ((SeekBar) settings.findViewById(R.id.seekbar_amplification)).getProgress());
		// With frequency 0, each of twenty new ghosts must stay below 0.1.
		for (int i = 0; i < 20; i++) assertTrue(new Ghost().frequency < 0.1);
		shadowOf(app).grantPermissions(PERMISSIONS);
		GhostObserver main = observer(new Intent(app, GhostObserver.class));
		// The timer is cancelled so only the ten AmplificationTasks run by hand change the series;
		// idle applies their posts, and with amplification at 0 every value must stay at or under
		// 1.0.
		main.timer.cancel();
		for (int i = 0; i < 10; i++) new AmplificationTask(main).run();
		idle();
		for (int i = 0; i < main.dataSeries.getItemCount(); i++) assertTrue(main.dataSeries.getValue(i) <= 1.0);
	}

	/** Back and FinishAwareActivity: back elsewhere leaves with the animation; back on the main screen closes every screen; other actions close none. */
	@Test
	public void backFromMainClosesEveryScreen() {
		// There are two settings screens: other leaves with back, while settings stays open and
		// later receives the broadcasts.
		Activity settings = launch(SettingsActivity.class, new Intent());
		Activity other = launch(SettingsActivity.class, new Intent());
		other.onBackPressed();
		assertTrue(other.isFinishing());
		// Leaving any screen other than the main one sets the two leave animations.
		assertEquals(R.anim.animation_leave_enter, shadowOf(other).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.animation_leave_leave, shadowOf(other).getPendingTransitionExitAnimationResourceId());
		((FinishAwareActivity) settings).new FinishReceiver().onReceive(app, new Intent("com.example.OTHER"));
		// A broadcast with another action reaches FinishReceiver, and settings stays open.
		assertFalse(settings.isFinishing());
		shadowOf(app).grantPermissions(PERMISSIONS);
		GhostObserver main = observer(new Intent(app, GhostObserver.class));
		// Back on the main screen also closes the earlier settings screen; idle runs the main
		// looper so that closing reaches it.
		main.onBackPressed();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}
}
