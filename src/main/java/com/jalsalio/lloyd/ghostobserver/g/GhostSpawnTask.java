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
        tag = this.getClass().getSimpleName().toString();
    }

    @Override
    public void run() {
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                // Spawning is skipped while ghostPoint is null, and no later spawn is scheduled
                // from here.
                if (observer.ghostPoint != null) {
                    // A new Ghost replaces the previous one, and its fields feed the display
                    // setters below.
                    observer.themeManager = new Ghost();
                    observer.setBornDate(observer.themeManager.spawnTime);
                    observer.setDeathDate(observer.themeManager.expireTime);
                    observer.setAngleGhost(observer.themeManager.angle);
                    observer.setDistanceGhost(observer.themeManager.nextDelay);
                    observer.setTypeGhost(observer.themeManager.genderIndex, observer.themeManager.voiceIndex);
                    observer.ghostIsCreate();
                    observer.ghostDetected = true;
                    observer.ghostPoint.setVisibility(View.VISIBLE);
                    observer.rightArrow.setVisibility(View.GONE);
                    observer.leftArrow.setVisibility(View.GONE);
                    observer.spiritInfoLayout.setVisibility(View.GONE);
                    observer.communicationLayout.setVisibility(View.GONE);
                    if (!observer.permissionAsked) {
                        observer.ghostState = new GhostDeathTask(observer);
                        // Checks life and state right away, then every 333 ms until the ghost
                        // expires.
                        observer.timer.schedule(observer.ghostState, 0, 333);
                    }
                    observer.dataText2.setText(StringResources.getString2("ghostobserver_age") + " " + observer.themeManager.lifetime);
                    observer.dataText1.setText(StringResources.getString2("text_ghost_" + observer.themeManager.genreKey));

                    int maxFrequency;
                    SharedPreferences pref =  MyApplication.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    maxFrequency = pref.getInt("frequency", 45) + 10;

                    float max = (float) maxFrequency/(float) 100;

                    // The same ±0.005 clamped step as each death-task tick, so the first frequency
                    // shown already respects the cap.
                    observer.themeManager.speed = Math.max(0, Math.min(max, observer.themeManager.speed + Ghost.randomBetween(-0.005, 0.005)));

                    observer.dataText3.setText(StringResources.getString2("ghostobserver_frequency") + " " + String.format("%.4f", observer.themeManager.speed));
                    if(!MyApplication.stateFlag) {
                        observer.soundManager.applyVoiceParams(70, 20, 0.8f, "cmu_us_awb");
                        observer.soundManager.speak(StringResources.getString2("ghostobserver_voice_signal_acquired"));
                    }
                }
            }
        });
    }
}
