/*
 * Drives the spiritism screen under Robolectric with a scripted microphone: mic installs an
 * AudioRecord source that plays the given level for two reads and then silence, and waitFor pumps
 * the app until a condition holds or fails the test. The tests launch the screen, tap the question
 * button and check the chart, the store pulse, the answer text, the spoken voice and the cursor
 * side. The unlock flag is set by hand in each test and reset in tearDown. inventory is shared
 * with other screen tests, which wait on it before relying on the purchase flags.
 */
package com.jalsalio.lloyd.ghostobserver.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.lloyd.ghostobserver.AppHost;
import com.jalsalio.lloyd.ghostobserver2.R;
import com.jalsalio.lloyd.inapp.InAppManager;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SpiritismActivityTest {

	/**
	 * Reset by each mic call, so a test reads only the count for the last microphone it installed.
	 */
	static final AtomicInteger stoppedReads = new AtomicInteger();

	/** A real-time microphone: two reads at the level, then silence; nothing once stopped (counted in stoppedReads). */
	static void mic(int level) {
		// A one-element array lets the anonymous source count its reads; it is captured once per
		// mic call and shared by every recorder the provider builds, so the two loud reads happen
		// once per call.
		int[] reads = {0};
		stoppedReads.set(0);
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				// Sleeps as long as n samples last at the recorder's rate, so reads pace like a
				// live microphone: 1,000 samples at 8,000 Hz park 125 ms. A recorder that is not
				// recording waits 10 ms instead.
				boolean on = r.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
				LockSupport.parkNanos(on ? n * 1_000_000_000L / r.getSampleRate() : 10_000_000);
				// The state is checked again after the sleep, so a stop that lands during the wait
				// also returns 0 and is counted.
				if (!on || r.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					stoppedReads.incrementAndGet();
					return 0;
				}
				// The first two reads while recording fill the buffer with the level, and every
				// later one with zeros.
				Arrays.fill(b, off, off + n, (short) (reads[0]++ < 2 ? level : 0));
				return n;
			}
		});
	}

	/**
	 * Checks done up to 100 times, calling AppHost.pump(100) between tries, and stops early once
	 * it holds; the final assert fails the test if it never does.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppHost.pump(100);
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the app's inventory from the billing service, which resets the unlock flags. */
	public static void inventory(Context c) throws InterruptedException {
		// The "Inapp" preferences holding the ghostobserver_spiritism key is taken as the sign
		// that the inventory has arrived.
		waitFor(() -> c.getSharedPreferences("Inapp", 0).contains("ghostobserver_spiritism"));
	}

	@After
	public void tearDown() {
		// Clearing the source keeps the next test's recorders off this scripted microphone.
		ShadowAudioRecord.clearSource();
		InAppManager.spiritismUnlocked = false;
	}

	/** A question is charted; locked, the store pulses; bought, the cursor moves and the answer is spoken. */
	@Test
	public void questionIsChartedThenAnswered() throws Exception {
		// While locked, the answer keeps its bare label and the store pulses instead.
		InAppManager.spiritismUnlocked = false;
		SpiritismActivity a = (SpiritismActivity) AppHost.launch(SpiritismActivity.class, new Intent());
		TextView answer = a.findViewById(R.id.textview_answer);
		mic(2000);
		a.findViewById(R.id.imageview_askQuestion).performClick();
		// The store view's animation appearing shows that the locked path ran.
		waitFor(() -> !shadowOf((View) a.findViewById(R.id.relativelayout_store)).getAnimations().isEmpty());
		Canvas chart = new Canvas();
		// Drawing the chart onto a shadow canvas and counting its line paints shows that the
		// question's samples were charted.
		AppHost.find(a.getWindow().getDecorView(), GraphicalView.class).draw(chart);
		assertTrue(shadowOf(chart).getLinePaintHistoryCount() > 0);
		assertEquals("Answer:", answer.getText().toString());

		InAppManager.spiritismUnlocked = true;
		// A fresh mic is needed because the first question used up the two loud reads.
		mic(2000);
		a.findViewById(R.id.imageview_askQuestion).performClick();
		waitFor(() -> answer.getText().toString().matches("Answer: (Yes|No)"));
		// Whichever answer comes, the spoken text and the cursor side must agree with it: for Yes
		// the cursor sits right of the bar's middle.
		boolean yes = answer.getText().toString().endsWith("Yes");
		assertEquals(yes ? "Yes" : "No", a.soundManager.voiceText);
		assertEquals(yes, a.findViewById(R.id.imageview_cursor).getX() > a.findViewById(R.id.imageview_yes_no_bar).getWidth() / 2f);
		// The pattern accepts either decimal separator, since the locale decides which one is
		// used.
		assertTrue(((TextView) a.findViewById(R.id.textview_accuracy)).getText().toString().matches("Accuracy: \\d+[.,]\\d\\d %"));
		// Sampling ends with listening: the stopped recorder is not read again.
		assertEquals(0, stoppedReads.get());
	}

	/** A silent question, even when bought, answers with the error text and says nothing. */
	@Test
	public void silentQuestionAnswersWithError() throws Exception {
		SpiritismActivity a = (SpiritismActivity) AppHost.launch(SpiritismActivity.class, new Intent());
		TextView answer = a.findViewById(R.id.textview_answer);
		// The inventory is awaited before the flag is set, because its arrival resets the unlock
		// flags and would undo the setting.
		inventory(a);
		InAppManager.spiritismUnlocked = true;
		// Level 0 makes every read silent.
		mic(0);
		a.findViewById(R.id.imageview_askQuestion).performClick();
		// The wait ends on any text past the bare label, and the next line checks that this text
		// is the error.
		waitFor(() -> answer.getText().length() > "Answer:".length());
		assertEquals("Answer: no answer heard, speak louder", answer.getText().toString());
		// An empty voiceText shows that nothing was spoken.
		assertEquals("", a.soundManager.voiceText);
	}
}
