package com.jalsalio.lloyd.ghostobserver.rating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jalsalio.lloyd.ghostobserver.AppHost;
import com.jalsalio.lloyd.ghostobserver.MainScreens;
import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest extends MainScreens {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the main screen with every permission granted; returns its rating dialog, or null. */
	private AlertDialog prompt() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		GhostObserver observer = observer(new Intent(app, GhostObserver.class));
		// Runs the posted fragment transaction, so any rating dialog is shown before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment rating = (DialogFragment) observer.getFragmentManager().findFragmentByTag("rating");
		return rating == null ? null : (AlertDialog) rating.getDialog();
	}

	private void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Button clicks post their work; idling runs it before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen asks for a rating; rate opens the store page and answers it, so the next main screen asks nothing. */
	@Test
	public void rateOpensStoreAndAnswers() {
		AlertDialog dialog = prompt();
		assertTrue(dialog.isShowing());
		assertTrue(AppHost.texts(dialog.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.apprating_message)));
		tap(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		// The answer outlives the activity, so a fresh main screen finds no rating fragment.
		assertNull(prompt());
	}

	/** RatingDialog: leaving it with back does not answer it; "No, thanks" answers it without the store. */
	@Test
	public void declineAnswersButBackDoesNot() {
		AlertDialog dialog = prompt();
		// This only dismisses the dialog, so the prompt below must appear again.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		dialog = prompt();
		assertTrue(dialog.isShowing());
		tap(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(prompt());
	}
}
