/*
 * One step in the speech loop. Running on the observer's handler, it schedules a new
 * GhostSpeechTask after a random delay between minDelay and maxDelay. GhostSpeechTask schedules
 * this task in turn, so the two keep alternating until permissionAsked is set.
 */
package com.jalsalio.lloyd.ghostobserver.g;

import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver.ghost.Ghost;

import java.util.TimerTask;

public class GhostScheduleTask extends TimerTask {

    private GhostObserver observer;
    private final String tag;
    
    public GhostScheduleTask(GhostObserver observer) {
        this.observer = observer;
        tag = this.getClass().getSimpleName();
    }
    
    @Override
    public void run() {
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                // Once permissionAsked is set, nothing is scheduled and the speech loop ends.
                if (!observer.permissionAsked) {
                    observer.speechTask = new GhostSpeechTask(observer);
                    // The new task is stored on the observer, replacing any earlier reference.
                    observer.timer.schedule(observer.speechTask, (long) Ghost.randomBetween(observer.minDelay, observer.maxDelay));
                }
            }
        });
    }
}
