/*
 * Shows a simulated loading screen with three staged progress bars and then opens GhostObserver,
 * or sends a first-time user to OnboardingActivity instead. onCreate sizes the bars and loads a
 * banner ad. onResume starts a LoadingTask, whose background loop fills the bars one after another
 * every 25 ms and pushes the values to the UI thread, which updates the bars and reveals each
 * "done" label. The shared paused flag is set in onPause and cleared in onResume; it stops the
 * loop and blocks navigation, so a resumed screen starts a fresh task from zero.
 */
package com.jalsalio.lloyd.ghostobserver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jalsalio.lloyd.ghostobserver.f.BannerAdManager;
import com.jalsalio.lloyd.ghostobserver2.R;

public class LoadingActivity extends GhostBaseActivity {

    // sleep duration simulating loading time
    private final int sleepMs = 25;
    /**
     * The UI thread writes this flag, and the background loop and finishLoading read it. When
     * true, it ends the loop early and keeps the next screen from opening.
     */
    private boolean paused = false;
    private static String tag;
    private LoadingTask loadingTask;

    // ui components
    private ProgressBar totalProgress, uemfProgress, k2remProgress, gaussProgress;
    private TextView uemfDoneText, k2remDoneText, gaussDoneText;

    public void openGhostObserver() {
        startActivity(new Intent(LoadingActivity.this, GhostObserver.class));
        overridePendingTransition(R.anim.animation_enter_enter,
                R.anim.animation_enter_leave);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
        // OnboardingActivity writes this flag in finishOnboarding. Calling finish() inside
        // onCreate makes the system skip onResume, so no LoadingTask ever touches the views left
        // unset here.
        if (!prefs.getBoolean("onboarding_complete", false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }

        tag = this.getClass().getSimpleName();
        setContentView(R.layout.loading);

        uemfDoneText = (TextView) findViewById(R.id.textview_uEMF_ok);
        uemfDoneText.setVisibility(View.GONE);
        k2remDoneText = (TextView) findViewById(R.id.textview_k2rem_ok);
        k2remDoneText.setVisibility(View.GONE);
        gaussDoneText = (TextView) findViewById(R.id.textview_gauss_ok);
        gaussDoneText.setVisibility(View.GONE);

        totalProgress = (ProgressBar) findViewById(R.id.progressBar_total);
        uemfProgress = (ProgressBar) findViewById(R.id.progressBar_uEMF);
        k2remProgress = (ProgressBar) findViewById(R.id.progressBar_k2rem);
        gaussProgress = (ProgressBar) findViewById(R.id.progressBar_gauss);

        uemfProgress.setMax(50);
        k2remProgress.setMax(50);
        gaussProgress.setMax(50);
        // Each stage has 50 steps, so the total bar's maximum is 150.
        totalProgress.setMax(uemfProgress.getMax() + k2remProgress.getMax() + gaussProgress.getMax());

        // initialize the ads SDK and load the banner
        MobileAds.initialize(this.getApplicationContext(),
                this.getString(R.string.ad_unit_id_init));
        AdView mAdView = (AdView) findViewById(R.id.ad_view_loading_banner);
        BannerAdManager.loadBannerAd(mAdView, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        try {
            // A new task is built on each resume because an AsyncTask can run only once. If
            // starting it throws, the next screen opens directly.
            loadingTask = new LoadingTask();
            loadingTask.execute();
        } catch (Exception e) {
            openGhostObserver();
        }
    }

    public class LoadingTask extends AsyncTask<Void, Integer, Void> {

        int totalMax, uemfMax, k2remMax, gaussMax;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            totalMax = totalProgress.getMax();
            uemfMax = uemfProgress.getMax();
            k2remMax = k2remProgress.getMax();
            gaussMax = gaussProgress.getMax();
        }

        protected Void simulateLoading(Void... unused) {
            int total = 0, uemfP = 0, k2remP = 0, gaussP = 0;

            // The stages overlap by one step. On pass 50 uemf reaches 50 and k2rem goes to 1
            // (total 51); on pass 99 k2rem reaches 50 and gauss goes to 1; on pass 148 gauss
            // reaches 50 and the total hits 150, after about 3.7 s.
            while (total < totalMax && !paused) {
                if (uemfP < uemfMax)
                    uemfP++;
                if (uemfP == uemfMax && k2remP < k2remMax)
                    k2remP++;
                if (k2remP == k2remMax && gaussP < gaussMax)
                    gaussP++;
                total = uemfP + k2remP + gaussP;

                // The values are queued for onProgressUpdate on the UI thread, in the order
                // updateProgress indexes them: total, uemf, k2rem, gauss.
                publishProgress(total, uemfP, k2remP, gaussP);

                try {
                    Thread.sleep(sleepMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * This runs on the UI thread after the loop ends. If the loop stopped because of a pause,
         * it does nothing, and the next onResume starts over.
         */
        protected void finishLoading(Void unused) {
            super.onPostExecute(unused);
            if (!paused)
                openGhostObserver();
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            totalProgress.setProgress(values[0]);
            uemfProgress.setProgress(values[1]);
            k2remProgress.setProgress(values[2]);
            gaussProgress.setProgress(values[3]);

            // Each count is compared with the maximum captured in onPreExecute. Labels are only
            // ever shown, never hidden again.
            if (values[1] == uemfMax)
                uemfDoneText.setVisibility(View.VISIBLE);
            if (values[2] == k2remMax)
                k2remDoneText.setVisibility(View.VISIBLE);
            if (values[3] == gaussMax)
                gaussDoneText.setVisibility(View.VISIBLE);
        }

        /**
         * The three overrides only delegate. simulateLoading therefore runs on the background
         * thread, and finishLoading and updateProgress run on the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return simulateLoading(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoading(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
    }
}
