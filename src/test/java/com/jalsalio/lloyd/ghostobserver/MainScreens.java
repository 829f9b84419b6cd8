/*
 * Base class for tests that launch GhostObserver screens through observer(). When the test
 * instance is built, it captures the shared sensor manager and the paused flag. After each test it
 * cancels the timer of every screen launched and puts both statics back.
 */
package com.jalsalio.lloyd.ghostobserver;

import android.content.Intent;

import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver.manager.ManagerSensor;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

/** Main screens made by a test, stopped after it: their timers cancelled and the app's statics put back. */
public abstract class MainScreens {
	private final List<GhostObserver> observers = new ArrayList<>();
	/**
	 * Captured by the field initializer, before any test body runs, so changes made during the
	 * test can be undone.
	 */
	private final ManagerSensor sensors = GhostObserver.sensorManager;
	private final boolean state = MyApplication.observerPaused;

	@After
	public void stopObservers() {
		// Cancelling stops each screen's timer from running on after its test.
		for (GhostObserver observer : observers) observer.timer.cancel();
		GhostObserver.sensorManager = sensors;
		MyApplication.observerPaused = state;
	}

	protected GhostObserver observer(Intent intent) {
		GhostObserver observer = (GhostObserver) AppHost.launch(GhostObserver.class, intent);
		observers.add(observer);
		return observer;
	}
}
