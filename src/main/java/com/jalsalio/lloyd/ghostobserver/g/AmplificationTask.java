/*
 * A timer task that animates the gauge as a random walk. Each run is posted to the observer's
 * handler, which nudges every point of dataSeries up or down by 0.5 within a ceiling taken from
 * settings. It then rebuilds the dataset from the series and repaints the gauge.
 */
package com.jalsalio.lloyd.ghostobserver.g;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;

import java.util.TimerTask;

public class AmplificationTask extends TimerTask {
    private GhostObserver observer;
    private final String tag;


    public AmplificationTask(GhostObserver observer) {
        this.observer = observer;
        tag = this.getClass().getSimpleName();
    }

    @Override
    public void run() {
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                if (observer.dataSeries != null) {
                    int maxAmplification;
                    // The ceiling is read again on every run, so a changed setting takes effect on
                    // the next tick.
                    SharedPreferences pref =  MyApplication.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
                    maxAmplification = pref.getInt("amplification", 45) + 10;

                    // For example, the default stored value 45 gives 45 + 10 = 55 and a ceiling of
                    // 5.5.
                    float max = (float) maxAmplification/10;

                    for (int i = 0; i < observer.dataSeries.getItemCount(); ++i) {
                        double value = observer.dataSeries.getValue(i);
                        double newValue;
                        // Each point moves independently with even odds. At a ceiling of 5.5, a
                        // point at 5.3 goes to 5.5 rather than 5.8, and a point at 0.2 goes to 0
                        // rather than -0.3.
                        if (Math.random() > 0.5) {
                            newValue = Math.min(max, value + 0.5);
                        } else {
                            newValue = Math.max(0, value - 0.5);
                        }
                        observer.dataSeries.set(i, "GhostObserver", newValue);
                    }
                    // The dataset is cleared and gets a freshly converted series, so the chart
                    // shows the mutated values.
                    observer.dataset.clear();
                    observer.dataset.addSeries(observer.dataSeries.toXYSeries());
                    observer.gaugeView.repaint();
                }
            }
        });
    }
}
