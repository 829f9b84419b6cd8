/*
 * The speaking half of the speech loop, run on the observer's handler. When a living ghost is in
 * view, it picks a word suited to the ghost's friendliness. It speaks the second element and puts
 * the first into wordText. With translation purchased, it also briefly shows the word through a
 * two-tick timer. Every run ends by scheduling a GhostScheduleTask, which queues the next speech
 * after a random delay.
 */
package com.jalsalio.lloyd.ghostobserver.g;

import android.view.View;

import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver.ghost.WordPicker;
import com.jalsalio.lloyd.inapp.InAppManager;

import java.util.TimerTask;

public class GhostSpeechTask extends TimerTask {
    private GhostObserver observer;
    private final String tag;

    public GhostSpeechTask(GhostObserver observer) {
        this.observer = observer;
        tag = this.getClass().getSimpleName();
    }

    @Override
    public void run() {
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                // Speaks only while ghostInView is set and a ghost is alive.
                if (observer.ghostInView && observer.ghostDetected) {
                    // pickWord must return at least two entries: index 0 is displayed and index 1
                    // is spoken.
                    String[] text = WordPicker.pickWord(observer.ghost.friendly);
                    if(!MyApplication.observerPaused) {
                        observer.soundManager.applyVoiceParams(0, 0, 8, "cmu_us_awb");
                        observer.soundManager.speak(text[1]);
                    }
                    // The text is set even when paused, so only the voice is skipped.
                    observer.wordText.setText(text[0]);
                    if (InAppManager.translationUnlocked) {
                        TimerTask tick = null;
                        if (!observer.permissionAsked) {
                            // Shows the text on the first tick and hides it on the second
                            tick = new TimerTask() {
                                // count is changed only on the timer thread. The visibility
                                // changes are posted to the handler because they touch views.
                                int count = 0;

                                @Override
                                public void run() {
                                    count += 1;
                                    if (count == 2) {
                                        observer.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                observer.wordText.setVisibility(View.GONE);
                                            }
                                        });
                                        // After the second tick the task cancels itself, so count
                                        // never goes past 2.
                                        this.cancel();
                                    } else if (count == 1) {
                                        observer.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                observer.wordText.setVisibility(View.VISIBLE);
                                            }
                                        });

                                    }
                                }
                            };
                            // The first tick comes after radarPeriod and the second after one more
                            // needlePeriod. For example, with 1000 and 500 the word shows at 1000
                            // ms and hides at 1500 ms.
                            observer.timer.schedule(tick, observer.radarPeriod, observer.needlePeriod);
                        }
                    }
                }
                // This runs even when no ghost is in view, which keeps the loop alive between
                // ghosts. Only permissionAsked stops it.
                if (!observer.permissionAsked) {
                    observer.scheduleTask = new GhostScheduleTask(observer);
                    observer.timer.schedule(observer.scheduleTask, 0);
                }
            }
        });
    }
}
