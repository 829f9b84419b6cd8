/*
 * A periodic task that watches the living ghost. GhostSpawnTask schedules it every 333 ms. Each
 * tick is posted to the observer's handler. Once the ghost's expireTime has passed, the task hides
 * the ghost UI, schedules the next GhostSpawnTask after a random delay, announces the lost signal
 * and cancels itself. Until then, it switches between the in-view panels, which carry a drifting
 * frequency, and a direction arrow that points toward the ghost.
 */
package com.jalsalio.lloyd.ghostobserver.g;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver.ghost.Ghost;
import com.jalsalio.lloyd.ghostobserver.text.StringResources;
import com.jalsalio.lloyd.inapp.InAppManager;

import java.util.TimerTask;

public class GhostDeathTask extends TimerTask {
    private GhostObserver observer;
    /**
     * This is set when expiry is handled, so the in-view block below is skipped on that same pass.
     */
    private boolean ghostDead = false;
    private final String tag;

    public GhostDeathTask(GhostObserver observer) {
        this.observer = observer;
        tag = this.getClass().getSimpleName();
    }

    @Override
    public void run() {
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() >= observer.ghost.expireTime) {
                    // The delay is spread evenly between minRandomDelay and maxRandomDelay. For
                    // example, with 2000 and 6000 and a random value of 0.25, it is 0.25 * 4000 +
                    // 2000 = 3000 ms.
                    long delay = (long) (Math.random() * (observer.maxRandomDelay - observer.minRandomDelay) + observer.minRandomDelay);
                    observer.rightArrow.setVisibility(View.GONE);
                    observer.leftArrow.setVisibility(View.GONE);
                    observer.spiritInfoLayout.setVisibility(View.GONE);

                    if (observer.ghostPoint != null) {
                        observer.ghostPoint.setVisibility(View.GONE);
                    }

                    observer.translateLayout.setVisibility(View.GONE);
                    observer.communicationLayout.setVisibility(View.GONE);
                    // While permissionAsked is set, no respawn is scheduled, so the spawn-death
                    // cycle stops here.
                    if (!observer.permissionAsked) {
                        observer.spawnTask = new GhostSpawnTask(observer);
                        observer.timer.schedule(observer.spawnTask, delay);
                    }
                    observer.ghostIsDead();
                    observer.ghostDetected = false;
                    // Cancelling stops future periodic runs of this task. The new spawn task
                    // continues the cycle.
                    GhostDeathTask.this.cancel();
                    ghostDead = true;
                    // The voice message is skipped while the observer is paused, but the UI is
                    // still reset.
                    if(!MyApplication.observerPaused) {
                        observer.soundManager.applyVoiceParams(70, 20, 0.8f, "cmu_us_awb");
                        observer.soundManager.speak(StringResources.getString("ghostobserver_voice_signal_lost"));
                    }
                }

                if (!ghostDead) {
                    if (observer.ghostInView) {
                        observer.rightArrow.setVisibility(View.GONE);
                        observer.leftArrow.setVisibility(View.GONE);
                        observer.spiritInfoLayout.setVisibility(View.VISIBLE);
                        observer.communicationLayout.setVisibility(View.VISIBLE);
                        // The translate prompt stays hidden once translation has been purchased.
                        if(!InAppManager.translationUnlocked) {
                            observer.translateLayout.setVisibility(View.VISIBLE);
                        }

                        int maxFrequency;
                        SharedPreferences pref =  MyApplication.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        maxFrequency = pref.getInt("frequency", 45) + 10;

                        // For example, the default 45 gives 55 and a ceiling of 0.55.
                        float max = (float) maxFrequency/100;

                        // Each tick moves the frequency by at most 0.005 and clamps it to the
                        // range 0 to the ceiling. For example, 0.548 + 0.004 becomes 0.55.
                        observer.ghost.frequency = Math.max(0, Math.min(max, observer.ghost.frequency + Ghost.randomBetween(-0.005, 0.005)));
                        observer.frequencyText.setText(StringResources.getString("ghostobserver_frequency") + " " + String.format("%.4f", observer.ghost.frequency));
                    } else {
                        // A negative angle shows the right arrow, and otherwise the left arrow is
                        // shown. Exactly one arrow is visible while the ghost is out of view.
                        if (observer.ghostAngleNegative) {
                            observer.rightArrow.setVisibility(View.VISIBLE);
                            observer.leftArrow.setVisibility(View.GONE);
                        } else {
                            observer.rightArrow.setVisibility(View.GONE);
                            observer.leftArrow.setVisibility(View.VISIBLE);
                        }
                        observer.communicationLayout.setVisibility(View.GONE);
                        observer.spiritInfoLayout.setVisibility(View.GONE);
                        observer.translateLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
