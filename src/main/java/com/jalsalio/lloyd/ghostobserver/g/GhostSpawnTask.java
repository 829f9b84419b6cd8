/*
 * Creates a new ghost on the observer's handler. It copies the ghost's spawn time, expire time,
 * angle, distance and type into the observer. It marks the ghost as detected, shows its point and
 * starts a GhostDeathTask every 333 ms, which then takes over the panels and arrows. It also fills
 * the age, type and frequency texts and announces the acquired signal. GhostDeathTask schedules
 * this task again after each expiry, so the two form the spawn-death cycle.
 */
package com.jalsalio.lloyd.ghostobserver.g;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver.ghost.Ghost;
import com.jalsalio.lloyd.ghostobserver.text.StringResources;

import java.util.TimerTask;

public class GhostSpawnTask extends TimerTask {

    private GhostObserver observer;
    private final String tag;

    public GhostSpawnTask(GhostObserver observer) {
        this.observer = observer;
        tag = this.getClass().getSimpleName();
    }

    @Override
    public void run() {
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a ghost point view, no ghost is created and no death task starts, so the
                // cycle stops until something schedules a spawn again.
                if (observer.ghostPoint != null) {
                    observer.ghost = new Ghost();
                    observer.setBornDate(observer.ghost.spawnTime);
                    observer.setDeathDate(observer.ghost.expireTime);
                    observer.setAngleGhost(observer.ghost.angle);
                    observer.setDistanceGhost(observer.ghost.distance);
                    observer.setTypeGhost(observer.ghost.genderIndex, observer.ghost.voiceIndex);
                    observer.ghostIsCreate();
                    observer.ghostDetected = true;
                    observer.ghostPoint.setVisibility(View.VISIBLE);
                    observer.rightArrow.setVisibility(View.GONE);
                    observer.leftArrow.setVisibility(View.GONE);
                    // The panels start hidden. The death task's first tick, which comes right
                    // away, decides between the in-view panels and an arrow.
                    observer.spiritInfoLayout.setVisibility(View.GONE);
                    observer.communicationLayout.setVisibility(View.GONE);
                    if (!observer.permissionAsked) {
                        observer.deathTask = new GhostDeathTask(observer);
                        // The delay is 0, so expiry and view checks begin immediately and then
                        // repeat every 333 ms.
                        observer.timer.schedule(observer.deathTask, 0, 333);
                    }
                    observer.ageText.setText(StringResources.getString("ghostobserver_age") + " " + observer.ghost.lifetime);
                    // The string key is built from the ghost's typeKey, so every typeKey needs a
                    // matching text_ghost_ entry.
                    observer.typeText.setText(StringResources.getString("text_ghost_" + observer.ghost.typeKey));

                    int maxFrequency;
                    SharedPreferences pref =  MyApplication.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    maxFrequency = pref.getInt("frequency", 45) + 10;

                    float max = (float) maxFrequency/100;

                    // This applies the same clamped nudge of at most 0.005 as GhostDeathTask. For
                    // example, the default setting 45 gives a ceiling of 0.55.
                    observer.ghost.frequency = Math.max(0, Math.min(max, observer.ghost.frequency + Ghost.randomBetween(-0.005, 0.005)));

                    observer.frequencyText.setText(StringResources.getString("ghostobserver_frequency") + " " + String.format("%.4f", observer.ghost.frequency));
                    // The announcement is skipped while the observer is paused.
                    if(!MyApplication.observerPaused) {
                        observer.soundManager.applyVoiceParams(70, 20, 0.8f, "cmu_us_awb");
                        observer.soundManager.speak(StringResources.getString("ghostobserver_voice_signal_acquired"));
                    }
                }
            }
        });
    }
}
