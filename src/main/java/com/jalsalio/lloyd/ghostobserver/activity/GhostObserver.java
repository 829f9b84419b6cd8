/*
 * Runs the detector screen: a camera-backed view with a rotating radar sweep, a ghost marker, a
 * swinging needle, a bar gauge, and buttons for pictures, settings, the translation purchase and
 * the spiritism screen. onCreate builds the camera surface, the sound and sensor managers, the
 * shared Timer and the overlay views, then asks for camera, storage and audio permissions. It
 * waits for the first layout of the radar image before calling layoutRadar and then
 * scheduleGhostTasks. Permission results come back to onRequestPermissionsResult keyed by request
 * code 1, 100, 101 or 102. If the camera was refused at launch and is granted later, the activity
 * relaunches itself with a permissionAsked extra. onResume and onPause start and stop the sensors
 * and configure or reset the camera, and onDestroy cancels the timer.
 */
package com.jalsalio.lloyd.ghostobserver.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.f.BannerAdManager;
import com.jalsalio.lloyd.ghostobserver.f.InterstitialAdManager;
import com.jalsalio.lloyd.ghostobserver.g.AmplificationTask;
import com.jalsalio.lloyd.ghostobserver.g.GhostDeathTask;
import com.jalsalio.lloyd.ghostobserver.g.GhostScheduleTask;
import com.jalsalio.lloyd.ghostobserver.g.GhostSpawnTask;
import com.jalsalio.lloyd.ghostobserver.g.GhostSpeechTask;
import com.jalsalio.lloyd.ghostobserver.ghost.Ghost;
import com.jalsalio.lloyd.ghostobserver.rating.RatingPrompt;
import com.jalsalio.lloyd.ghostobserver.text.MessageDialog;
import com.jalsalio.lloyd.ghostobserver.text.StringResources;
import com.jalsalio.lloyd.ghostobserver.manager.ManagerCamera;
import com.jalsalio.lloyd.ghostobserver.manager.ManagerSensor;
import com.jalsalio.lloyd.ghostobserver.manager.ManagerSound;
import com.jalsalio.lloyd.ghostobserver2.R;
import com.jalsalio.lloyd.inapp.InAppDialog;
import com.jalsalio.lloyd.inapp.InAppManager;

import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;

/**
 * Serves as the click listener for the buttons built in setupLayout and layoutRadar, and tells
 * them apart by the string tag each view carries.
 */
public class GhostObserver extends GhostBaseActivity implements View.OnClickListener {

    public ManagerCamera cameraManager;
    public ManagerSound soundManager;
    /**
     * Static, so each new instance replaces the manager that every instance and other classes see;
     * onResume starts its listening and onPause stops it.
     */
    public static ManagerSensor sensorManager;
    public GhostDeathTask deathTask;

    public ImageView radarView;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public ImageView cameraButton;
    private ImageView cameraView;

    public boolean ghostDetected = false;
    public boolean ghostInView = false;
    public boolean ghostAngleNegative = false;
    public boolean permissionAsked = false;

    public FrameLayout bodyLayout;
    public RelativeLayout bodyRelativeLayout;

    public ImageView radarNeedle;
    public RelativeLayout radarLayout;
    public ImageView ghostPoint;


    public RelativeLayout translateLayout;
    public ImageView settingsButton;

    public ImageView communicationImage;
    public RelativeLayout communicationLayout;
    public TextView wordText;

    public TextView typeText;
    public TextView ageText;
    public TextView frequencyText;
    public RelativeLayout spiritInfoLayout;

    /**
     * Bounds that RotatingNeedleTask uses when it draws a random swing amplitude in degrees.
     */
    public final double maxAngle = 30d;
    public final double minAngle = -30d;
    private double lastAngle = 0d;
    private double lastDistance = 0d;

    public double minDelay = 15000d;
    public double maxDelay = 20000d;
    /**
     * Range in milliseconds for the random delay before the first GhostSpawnTask runs;
     * scheduleGhostTasks draws uniformly within it, so a Math.random() of 0.4 gives 10000 + 0.4 ×
     * 5000 = 12000 ms.
     */
    public double minRandomDelay = 10000d;
    public double maxRandomDelay = 15000d;
    /**
     * Duration in milliseconds of one full turn of the radar sweep animation set up in
     * layoutRadar.
     */
    public long radarPeriod = 6000;
    public long needlePeriod = 6000;

    public GraphicalView gaugeView;
    public RelativeLayout gaugeLayout;
    public ImageView needle;
    public ImageView spiritismButton;
    public XYMultipleSeriesDataset dataset;
    public org.achartengine.model.CategorySeries dataSeries;

    public GhostSpawnTask spawnTask;
    public GhostScheduleTask scheduleTask;
    public GhostSpeechTask speechTask;
    public AmplificationTask amplificationTask;
    /**
     * Single background thread shared by every scheduled task; onCreate creates it and onDestroy
     * cancels it.
     */
    public Timer timer;
    public Ghost ghost;
    InterstitialAdManager adManager;

    /**
     * These are declared native, so each call goes through JNI; calling one before its native
     * library is loaded throws UnsatisfiedLinkError.
     */
    public native void setAngleGhost(double angle);
    public native void setDistanceGhost(double distance);
    public native void setTypeGhost(int gender, int voiceIndex);
    public native void setBornDate(double hour);
    public native void setDeathDate(double hour);
    public native void setCurrentTime(double hour);
    public native void ghostIsDead();
    public native void ghostIsCreate();

    /**
     * Sizes and places the arrows, settings, translation, spirit info,
     * communication, spiritism and warning views relative to the screen size.
     */
    public void setupLayout(){
        // All sizes below come from the display size in pixels; on a 1080 × 1920 screen the radar
        // image becomes 1080 wide and (int)(0.668 × 1080 + 2) = 723 high, anchored to the parent's
        // bottom.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float totalHeight = size.y;
        float totalWidth = size.x;

        //radar layout
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)radarView.getLayoutParams();
        params.height = (int)(0.668f*totalWidth + 2);
        params.width = (int)totalWidth;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, radarView.getId());
        radarView.setLayoutParams(params);
        radarView.setAdjustViewBounds(true);
        radarView.setX(0.0f);
        radarView.setY(1.0f);

        //left arrow layout
        leftArrow = new ImageView(this);
        leftArrow.setBackgroundColor(Color.TRANSPARENT);
        leftArrow.setImageResource(R.drawable.left_arrow);
        // The view is added before its size is edited because a freshly built view has no layout
        // params until addView assigns defaults; the same order is kept for every view below.
        bodyLayout.addView(leftArrow);
        leftArrow.getLayoutParams().height = (int)(totalWidth / 4f * 0.6269841f);
        leftArrow.getLayoutParams().width = (int)(totalWidth / 4f);
        leftArrow.setX(0.03f*totalWidth);
        leftArrow.setY(totalHeight / 2.0f - (totalWidth / 4f * 0.6269841f)/2.0f);

        //right arrow layout
        rightArrow = new ImageView(this);
        rightArrow.setBackgroundColor(Color.TRANSPARENT);
        rightArrow.setImageResource(R.drawable.right_arrow);
        bodyLayout.addView(rightArrow);
        rightArrow.getLayoutParams().height = (int)(totalWidth / 4f * 0.6269841f);
        rightArrow.getLayoutParams().width = (int)(totalWidth / 4f);
        rightArrow.setX(0.97f*totalWidth - (totalWidth / 4f));
        rightArrow.setY(totalHeight / 2.0f - (totalWidth / 4f * 0.6269841f)/2.0f);

        //settings button layout
        settingsButton = new ImageView(this);
        settingsButton.setBackgroundColor(Color.TRANSPARENT);
        settingsButton.setImageResource(R.drawable.info);
        bodyLayout.addView(settingsButton);
        // Square of one twenty-fifth of the width (43 px at 1080), with its bottom edge at 15% of
        // the screen height.
        settingsButton.getLayoutParams().height = (int)(totalWidth / 25f);
        settingsButton.getLayoutParams().width = (int)(totalWidth / 25f);
        settingsButton.setX(0.05f*totalWidth);
        settingsButton.setY(0.15f*totalHeight - (totalWidth / 25f));
        settingsButton.setTag("Settings");
        settingsButton.setOnClickListener(this);

        //translate layout
        translateLayout = new RelativeLayout(this);
        translateLayout.setTag("Traduction");
        translateLayout.setOnClickListener(this);
        bodyLayout.addView(translateLayout);
        translateLayout.getLayoutParams().height = (int)(totalWidth / 3f * 0.46f);
        translateLayout.getLayoutParams().width = (int)(totalWidth / 3f);
        translateLayout.setX(0.0f - 0.01f*totalWidth);
        // The settings offset and the settings height cancel, so the panel's top lands at 20% of
        // the screen height; the spirit-info and communication panels read this Y back, so it must
        // be set before they are placed.
        translateLayout.setY(0.15f*totalHeight - (totalWidth / 25f) + (totalWidth / 25f) + (0.05f*totalHeight));
        ImageView translateIcon = new ImageView(this);
        translateIcon.setImageResource(R.drawable.translate_android);
        translateLayout.addView(translateIcon);
        RelativeLayout.LayoutParams translateParams = (RelativeLayout.LayoutParams)translateIcon.getLayoutParams();
        translateParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        translateParams.height = (int)(totalWidth / 3f * 0.46f);
        translateParams.width = (int)(totalWidth / 3f);
        translateIcon.setLayoutParams(translateParams);
        RelativeLayout.LayoutParams translateParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TextView translateText = new TextView(this);
        translateText.setText(StringResources.getString("ghostobserver_translate"));
        translateText.setLayoutParams(translateParams2);
        translateText.setGravity(Gravity.CENTER);
        translateText.setBackgroundColor(Color.TRANSPARENT);
        translateText.setTextColor(Color.GREEN);
        translateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        // The label fills the panel and is added after the icon, so it is drawn centred over it.
        translateLayout.addView(translateText);

        //spirit info layout
        spiritInfoLayout = new RelativeLayout(this);
        spiritInfoLayout.setBackgroundColor(Color.TRANSPARENT);
        bodyLayout.addView(spiritInfoLayout);
        // Panel 40% of the width wide with a 1.117 height ratio, flush with the right edge and
        // placed 5% of the height below the translation panel's bottom.
        spiritInfoLayout.getLayoutParams().height = (int)(totalWidth / 2.5f * 1.1167608f);
        spiritInfoLayout.getLayoutParams().width = (int)(totalWidth / 2.5f);
        spiritInfoLayout.setX(totalWidth - (totalWidth / 2.5f));
        spiritInfoLayout.setY(0.05f*totalHeight + (translateLayout.getY() + totalWidth / 3f * 0.46f));
        ImageView spiritInfoImage = new ImageView(this);
        spiritInfoImage.setBackgroundColor(Color.TRANSPARENT);
        spiritInfoImage.setImageResource(R.drawable.spirit_info_android);
        spiritInfoLayout.addView(spiritInfoImage);
        spiritInfoImage.getLayoutParams().height = (int)(totalWidth / 2.5f * 1.1167608f);
        spiritInfoImage.getLayoutParams().width = (int)(totalWidth / 2.5f);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        // One params object with weight 1 is shared by the three texts, so they split the column's
        // height equally.
        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        linearParam.weight = 1.0f;
        typeText = new TextView(this);
        typeText.setTypeface(Typeface.MONOSPACE);
        typeText.setBackgroundColor(Color.TRANSPARENT);
        typeText.setTextColor(Color.WHITE);
        typeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        typeText.setLayoutParams(linearParam);
        ageText = new TextView(this);
        ageText.setTypeface(Typeface.MONOSPACE);
        ageText.setBackgroundColor(Color.TRANSPARENT);
        ageText.setTextColor(Color.WHITE);
        ageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        ageText.setLayoutParams(linearParam);
        frequencyText = new TextView(this);
        frequencyText.setTypeface(Typeface.MONOSPACE);
        frequencyText.setBackgroundColor(Color.TRANSPARENT);
        frequencyText.setTextColor(Color.WHITE);
        frequencyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        frequencyText.setLayoutParams(linearParam);
        linearLayout.addView(typeText);
        linearLayout.addView(ageText);
        linearLayout.addView(frequencyText);
        spiritInfoLayout.addView(linearLayout);
        // The text column takes 70% of the panel's height and is offset 20% of the width and 24%
        // of the height into the panel.
        linearLayout.getLayoutParams().height = (int)(totalWidth / 2.5f * 1.1167608f * 0.7f);
        linearLayout.getLayoutParams().width = (int)(totalWidth / 2.5f);
        linearLayout.setX(totalWidth / 2.5f * 0.2f);
        linearLayout.setY(totalWidth / 2.5f * 1.1167608f * 0.24000001f);

        //communication layout
        communicationLayout = new RelativeLayout(this);
        bodyLayout.addView(communicationLayout);
        // Panel one third of the width wide, placed 1% of the width below the translation panel's
        // bottom.
        communicationLayout.getLayoutParams().height = (int)(totalWidth / 3f * 0.33131802f);
        communicationLayout.getLayoutParams().width = (int)(totalWidth / 3f);
        communicationLayout.setX(0 - (totalWidth / 3f - totalWidth / 3f) / 2);
        communicationLayout.setY(translateLayout.getY() + totalWidth / 3f * 0.46f + 0.01f*totalWidth);
        communicationLayout.setBackgroundColor(Color.TRANSPARENT);
        communicationImage = new ImageView(this);
        communicationImage.setBackgroundColor(Color.TRANSPARENT);
        // The animation is set as the background, not the image, because the posted runnable below
        // reads it back with getBackground.
        communicationImage.setBackgroundResource(R.drawable.animation_communication_detected);
        communicationLayout.addView(communicationImage);
        RelativeLayout.LayoutParams communicationParams = (RelativeLayout.LayoutParams)communicationImage.getLayoutParams();
        communicationParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        communicationImage.setLayoutParams(communicationParams);
        communicationImage.getLayoutParams().height = (int)(totalWidth / 3f * 0.33131802f);
        communicationImage.getLayoutParams().width = (int)(totalWidth / 3f);

        //spiritism button layout
        spiritismButton = new ImageView(this);
        spiritismButton.setBackgroundColor(Color.TRANSPARENT);
        spiritismButton.setImageResource(R.drawable.spiritism);
        bodyLayout.addView(spiritismButton);
        // Height is a tenth of the screen height and width 1.626 times that; the button sits 20%
        // of the height below the communication panel.
        spiritismButton.getLayoutParams().height = (int)(totalHeight / 10f);
        spiritismButton.getLayoutParams().width = (int)(totalHeight / 10f  * 1.626126f);
        spiritismButton.setX(0.0f - 0.01f*totalWidth);
        spiritismButton.setY(communicationLayout.getY() + totalWidth / 3f * 0.33131802f + 0.2f*totalHeight);
        spiritismButton.setTag("Spiritism");
        spiritismButton.setOnClickListener(this);

        //animation
        communicationImage.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animation = (AnimationDrawable)communicationImage.getBackground();
                if(!animation.isRunning()){
                    animation.start();
                }
            }
        });

        //warning text
        wordText = new TextView(this);
        wordText.setTextColor(getResources().getColor(R.color.button_inapp));
        wordText.setBackgroundColor(Color.TRANSPARENT);
        wordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        wordText.setGravity(Gravity.CENTER);
        bodyLayout.addView(wordText);
        wordText.getLayoutParams().height = (int)(totalWidth / 3f * 0.46f);
        wordText.getLayoutParams().width = (int)totalWidth;
        wordText.setX(0.0f);
        wordText.setY(totalHeight / 2.0f);
        wordText.setVisibility(View.GONE);

        // Only the settings and spiritism buttons are left visible once the layout is built.
        translateLayout.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        leftArrow.setVisibility(View.GONE);
        spiritInfoLayout.setVisibility(View.GONE);
        communicationLayout.setVisibility(View.GONE);
    }

    /**
     * Asks the camera manager to capture a picture.
     * @param canChange if true, the capture is delayed by 100 ms
     */
    private void requestCameraCapture(Boolean canChange){
        // camera capture
        if(canChange){
            // The Handler is bound to the calling thread's looper; the storage-permission result
            // path uses this 100 ms delay, while the picture button captures at once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraManager.configure(true, adManager);
                }
            }, 100);
        }else {
            cameraManager.configure(true, adManager);
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener){
        // Cancel has a null listener, so it only dismisses the dialog; only OK runs the given
        // listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok_button), listener)
                .setNegativeButton(getResources().getString(R.string.cancel_button), null)
                .create()
                .show();
    }

    /**
     * Shows an interstitial ad if one is available, then starts the spiritism activity.
     */
    private void showAdThenSpiritism(){

        // get an ad
        InterstitialAd interstitialAd = adManager.getInterstitialAd();
        // listener : continue after showing ad
        if(interstitialAd != null) {
            // The listener is attached before showing, so that closing the ad reloads the next
            // interstitial and then opens SpiritismActivity.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    adManager.loadInterstitial();
                    // start activity
                    Intent spiritismIntent = new Intent(GhostObserver.this, SpiritismActivity.class);
                    startActivity(spiritismIntent);
                    overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
                }
            });
        }
        // show ad
        boolean isAdShow = adManager.showInterstitial(interstitialAd);
        // When showInterstitial reports that nothing was shown, the screen opens immediately
        // instead of waiting for the ad to close.
        if(!isAdShow) {
            // start activity
            Intent spiritismIntent = new Intent(GhostObserver.this, SpiritismActivity.class);
            startActivity(spiritismIntent);
            overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
        }
    }

    /**
     * Schedules the ghost, amplification and needle tasks unless the activity is being restarted.
     */
    private void scheduleGhostTasks(){
        // Random spawn delay in milliseconds between minRandomDelay and maxRandomDelay, truncated
        // to long.
        long spawnDelay = (long) ((maxRandomDelay - minRandomDelay) * Math.random() + minRandomDelay);

        // Each schedule is guarded by the permissionAsked field, which onDestroy and the relaunch
        // path set, so an instance that is going away adds no tasks.
        if(!permissionAsked) {
            spawnTask = new GhostSpawnTask(this);
            timer.schedule(spawnTask, spawnDelay);
        }
        if(!permissionAsked) {
            scheduleTask = new GhostScheduleTask(this);
            // Runs once, immediately.
            timer.schedule(scheduleTask, 0);
        }
        if(!permissionAsked) {
            amplificationTask = new AmplificationTask(this);
            // Runs now and then every 500 ms.
            timer.schedule(amplificationTask, 0, 500);
        }
        if(!permissionAsked) {
            // Built here on the main thread, so its Handler posts to the UI thread; it then runs
            // every 50 ms.
            RotatingNeedleTask rotatingNeedleTask = new RotatingNeedleTask();
            timer.schedule( rotatingNeedleTask, 0, 50 );
        }
    }

    /**
     * Builds the gauge chart and adds it to the gauge layout.
     */
    private void initGauge(){
        org.achartengine.renderer.XYMultipleSeriesRenderer renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        // Six bars with fixed heights 4, 3, 6, 2, 5 and 1 are plotted on an x range of 0 to 7 and
        // a y range of 0 to 10, so no bar reaches the top.
        dataSeries = new org.achartengine.model.CategorySeries("GhostObserver");
        dataSeries.add("GhostObserver", 4.0d);
        dataSeries.add("GhostObserver", 3.0d);
        dataSeries.add("GhostObserver", 6.0d);
        dataSeries.add("GhostObserver", 2.0d);
        dataSeries.add("GhostObserver", 5.0d);
        dataSeries.add("GhostObserver", 1.0d);
        dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(dataSeries.toXYSeries());
        org.achartengine.renderer.XYSeriesRenderer renderer2 = new org.achartengine.renderer.XYSeriesRenderer();
        renderer2.setColor(Color.WHITE);
        renderer.addSeriesRenderer(renderer2);
        renderer.c(this.getResources().getColor(android.R.color.white));
        renderer.t(this.getResources().getColor(android.R.color.white));
        renderer.x(this.getResources().getColor(android.R.color.white));
        renderer.a(0, this.getResources().getColor(android.R.color.white));
        renderer.s(Color.argb(0, 1, 1, 1));
        renderer.d(true);
        renderer.r(0);
        renderer.f(false);
        renderer.b(0);
        renderer.setXAxisMin(0.0d);
        renderer.setYAxisMin(0.0d);
        renderer.setXAxisMax(7.0d);
        renderer.setYAxisMax(10.0d);
        renderer.p(0);
        renderer.e(0.30d);
        renderer.e(false);
        renderer.h(true);
        renderer.d(100);
        renderer.b(false, false);
        renderer.a(false, false);
        renderer.setMargins(new int[]{0, 0, 0, 0});
        // Adds to gaugeLayout, which layoutRadar creates just before calling this method.
        gaugeView = org.achartengine.ChartFactory.getBarChartView(getBaseContext(), dataset, renderer, org.achartengine.chart.BarChart.Type.DEFAULT);
        gaugeView.setBackgroundColor(Color.TRANSPARENT);
        gaugeLayout.addView(gaugeView);
    }

    /**
     * Moves the ghost point on the radar.
     * @param r distance
     * @param theta : in rad
     * @param inView 1 if the ghost is in the camera's view
     */
    public void updateGhostPoint(double r, double theta, double inView){
        // Only exactly 1.0 counts as in view; any other value, 0.5 included, counts as out of view.
        ghostInView = (inView == 1);
        // Before layoutRadar has run, radarLayout is null and only ghostInView is updated.
        if(radarLayout != null) {
            // The centre is taken from the laid-out size, so before the first layout pass both
            // values are 0.
            final float centermap_x = radarLayout.getWidth() / 2.0f;
            final float centermap_y = radarLayout.getHeight() / 2.0f;

            // The offset from the centre is width × r × 2.5 / 60, i.e. width × r / 24; a 480 px
            // layout with r = 6 gives 120 px. The angle -theta - π/2 puts theta = 0 straight above
            // the centre and positive theta to the left (theta = π/2 gives cos = -1, sin = 0).
            // Half the marker size is subtracted so the marker's centre, not its corner, sits on
            // the point.
            ghostPoint.setX(centermap_x + (float) (((float) (radarLayout.getWidth()) * r * 2.5 / 60.0) * Math.cos(-theta - Math.PI / 2)) - ghostPoint.getWidth() / 2.0f);
            ghostPoint.setY(centermap_y + (float) (((float) (radarLayout.getHeight()) * r * 2.5 / 60.0) * Math.sin(-theta - Math.PI / 2)) - ghostPoint.getHeight() / 2.0f);
            // Zero or smaller angles, straight up or to the right of centre, count as negative.
            ghostAngleNegative = (theta <= 0.0d);
        }
    }

    /**
     * Widens the camera preview slightly beyond the screen and centers it.
     */
    public void layoutCameraPreview(Camera.Size optimalSize) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final float totalWidth = size.x;

        // The preview is 5% wider than the screen and shifted left by half the excess: at 1080 px
        // it is 1134 wide with x = -27, so both sides overflow equally.
        float factorScreen = 1.05f;
        cameraView.getLayoutParams().width = (int) ( totalWidth * factorScreen );

        float factorTarget = (totalWidth * factorScreen - totalWidth) / 2.0f;
        cameraView.setX(-factorTarget);

        // The preview becomes clickable only while translation is still locked.
        if(!InAppManager.translationUnlocked) {
            cameraView.setOnClickListener(this);
        }
    }

    @Override
    public void onPurchaseResult(boolean alreadyPurchased, boolean result) {
        super.onPurchaseResult(alreadyPurchased, result);

        MessageDialog messageDialog = null;
        // alreadyPurchased is checked first, so it wins even when result is also true.
        if(alreadyPurchased){
            messageDialog =  new MessageDialog(GhostObserver.this,StringResources.getString("inapp_DejaBuyTitle"), StringResources.getString("inapp_DejaBuy"));
        }
        else if(result){
            messageDialog =  new MessageDialog(GhostObserver.this,StringResources.getString("inapp_buyCompletTitle"), StringResources.getString("inapp_buyComplet"));
        }
        else{
            messageDialog =  new MessageDialog(GhostObserver.this,StringResources.getString("inapp_errorBuyTitle"), StringResources.getString("inapp_errorBuy"));
        }
        // Exactly one of the three messages is always shown, and after every purchase result the
        // banners are hidden if an unlock is set.
        messageDialog.show();

        BannerAdManager.hideBanners(GhostObserver.this);
    }

    @Override
    public void onPremiumCheck() {
        super.onPremiumCheck();

        // A purchase starts only when the purchase helper reports ready; otherwise a dialog warns
        // that purchases are unavailable.
        if (MyApplication.activityObserver.ready) {
            MyApplication.activityObserver.purchase("ghostobserver_traduction_ghost");
        } else {
            MessageDialog messageDialog = new MessageDialog(GhostObserver.this,StringResources.getString("inapp_warnPurchasesDisTitle"), StringResources.getString("inapp_warnPurchasesDis"));
            messageDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase helper gets the result before the base class, so a purchase flow started
        // from onPremiumCheck can complete.
        MyApplication.activityObserver.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Swings the needle between a random angle and its opposite.
     */
    class RotatingNeedleTask extends TimerTask {
        /**
         * Created on the thread that builds the task, the main thread in scheduleGhostTasks, so
         * posts from the timer thread reach the UI thread.
         */
        Handler handler = new Handler();
        /**
         * Math.random() times a value drawn in [-30, 30), truncated to int, so the amplitude is
         * somewhere between -29 and 29 degrees and clusters near zero.
         */
        int startRotation  = (int)(Math.random() * ((maxAngle - minAngle) * Math.random() + minAngle));
        int rotationLimit = -startRotation;
        int rotation = rotationLimit;
        @Override
        public void run(){
            // With startRotation = 12 the needle goes -12, -11, … up to 12, one degree per 50 ms
            // tick, and then a new amplitude is drawn; when the draw is zero or negative, the next
            // tick already meets this test and draws again.
            if(rotation >= startRotation){
                startRotation = (int)(Math.random() * ((maxAngle - minAngle) * Math.random() + minAngle));
                rotationLimit = -startRotation;
                rotation = rotationLimit;
            }
            rotation ++;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // needle stays null until layoutRadar runs, and any failure of setRotation is
                    // ignored so the timer keeps running.
                    if(needle != null) {
                        try {
                            needle.setRotation( rotation );
                        }catch (Exception e){}
                    }
                }
            });
        }
    }

    /**
     * Places the radar, needle, gauge and camera button above the given bottom position.
     */
    private void layoutRadar(final float bottom){

        // size of screen
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final float totalHeight = size.y;
        final float totalWidth = size.x;

        // base factor
        float factor = 0.668f;
        // radar view height
        float radar_h = totalWidth * factor + 2.0f;

        // The sweep and the marker get separate square layouts of the same size and position, so
        // marker coordinates from updateGhostPoint are centred on the sweep's pivot.
        RelativeLayout rotatingLayout = new RelativeLayout(this);
        rotatingLayout.setBackgroundColor(Color.TRANSPARENT);

        radarNeedle = new ImageView(this);
        radarNeedle.setBackgroundColor(Color.TRANSPARENT);
        radarNeedle.setBackgroundResource(R.drawable.radar_needle);

        bodyLayout.addView(rotatingLayout);

        float factor1 = 0.6856288f;
        float factor2 = 1f;
        float factor3 = factor1 * factor2;
        float top = bottom - radar_h;
        // For a 1080 px width, radar_h is 723.44, the square side is 723.44 × 0.6856 ≈ 496, left
        // is 540 - 248 = 292, and the top sits 0.2425 × radar_h ≈ 175 px below the radar image's
        // top.
        float left = totalWidth / 2.0f - radar_h * factor3 / 2;
        rotatingLayout.getLayoutParams().width = (int)(radar_h * factor3);
        rotatingLayout.getLayoutParams().height = (int)(radar_h * factor3);
        rotatingLayout.setX(left);
        rotatingLayout.setY(top + radar_h * 0.24251497f);
        rotatingLayout.addView(radarNeedle);
        radarNeedle.getLayoutParams().width  = (int)(radar_h * factor3);
        radarNeedle.getLayoutParams().height = (int)(radar_h * factor3);
        // The pivot is the square's centre, and the linear interpolator with infinite repeats
        // gives a constant sweep of one turn per radarPeriod.
        final RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                (radar_h * factor3)/2,
                (radar_h * factor3)/2);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(radarPeriod);
        radarNeedle.startAnimation(rotateAnimation);

        // radar layout1
        radarLayout = new RelativeLayout(this);
        radarLayout.setBackgroundColor(Color.TRANSPARENT);
        bodyLayout.addView(radarLayout);
        radarLayout.getLayoutParams().height = (int)(radar_h * factor3);
        radarLayout.getLayoutParams().width = (int)(radar_h * factor3);
        radarLayout.setX(left);
        radarLayout.setY(top + radar_h  * 0.24251497f);
        ghostPoint = new ImageView(this);
        ghostPoint.setImageResource(R.drawable.ghost_point);
        ghostPoint.setBackgroundColor(Color.TRANSPARENT);
        radarLayout.addView(ghostPoint);
        // The marker is 40% of the radar square, about 198 px at a 496 px side.
        ghostPoint.getLayoutParams().height = (int)( (radar_h * factor3) / 2.5f);
        ghostPoint.getLayoutParams().width = (int)( (radar_h * factor3) / 2.5f);

        //needle layout
        needle = new ImageView(this);
        needle.setBackgroundColor(Color.TRANSPARENT);
        needle.setImageResource(R.drawable.needle);
        bodyLayout.addView(needle);
        // The needle is sized from the bottom position: at bottom = 1920 it is 80 wide and 440
        // tall, centred on x = 5 + 16% of the width, with its top 0.275 × radar_h above the
        // bottom.
        needle.getLayoutParams().height = (int)(bottom / 24f * 5.5f);
        needle.getLayoutParams().width = (int)(bottom / 24f);
        needle.setX( 5.0f + (0.16f*totalWidth) - bottom / 24f / 2.0f );
        needle.setY(bottom - radar_h * 0.2754491f);

        //gauge layout
        gaugeLayout = new RelativeLayout(this);
        bodyLayout.addView(gaugeLayout);
        // The gauge is 18.8% of the width wide and 0.281 × radar_h tall, starts at 79.8% of the
        // width, and ends 0.084 × radar_h above the bottom.
        gaugeLayout.getLayoutParams().height = (int)((radar_h) * 0.28143713f);
        gaugeLayout.getLayoutParams().width = (int)(0.188f*totalWidth);
        gaugeLayout.setX(totalWidth - (0.20200002f*totalWidth));
        gaugeLayout.setY(bottom - radar_h * 0.28143713f - radar_h * 0.08383234f);

        // Must follow the creation of gaugeLayout above.
        initGauge();

        cameraButton = new ImageView(this);
        cameraButton.setBackgroundColor(Color.TRANSPARENT);
        cameraButton.setImageResource(R.drawable.camera);
        cameraButton.setOnClickListener(this);
        cameraButton.setTag("TakePicture");
        bodyLayout.addView(cameraButton);
        cameraButton.getLayoutParams().height = (int)(totalWidth / 7f * 0.73170733f);
        cameraButton.getLayoutParams().width = (int)(totalWidth / 7f);
        // Centred between the gauge's left edge and the right screen edge: at 1080 wide the gauge
        // starts at 861.8, the midpoint is 970.9, and the 154 px button starts at about 893.8;
        // vertically it is centred at 73% of the height.
        cameraButton.setX( gaugeLayout.getX() + (totalWidth - gaugeLayout.getX()) / 2.0f  - (totalWidth / 7f)/2.0f );
        cameraButton.setY(totalHeight * 0.73f  - (totalWidth / 7f * 0.73170733f) / 2.0f );

        // initialize
        ghostPoint.setVisibility(View.GONE);
    }

    /**
     * deniedCount holds the number of refusals from the last hasPermissions call; cameraDenied is
     * set only by hasPermissions and cleared only in onCreate, and onCreate and
     * onRequestPermissionsResult both read it.
     */
    private int deniedCount = 0;
    private boolean cameraDenied = false;

    /**
     * Returns false if any of the permissions is not granted; records whether the camera is among them.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        deniedCount = 0;
        // Below Android 6.0 permissions are granted at install, and a null context or list skips
        // the check; in both cases the result is true.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // With camera granted and storage refused, deniedCount becomes 1, false is
                    // returned and cameraDenied stays false.
                    if(Manifest.permission.CAMERA.equals(permission)){
                        cameraDenied = true;
                    }
                    deniedCount++;
                }
            }
            if(deniedCount > 0){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setup the content view.
        this.setContentView(R.layout.ghostobserver);

        // call the superclass
        super.onCreate(savedInstanceState);

        // initialize the google mobile ads sdk.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_unit_id_init));

        // retrieve the layout
        bodyLayout = (FrameLayout) this.findViewById(R.id.framelayout_body);
        bodyRelativeLayout = (RelativeLayout) this.findViewById(R.id.relativelayout_body);
        cameraView = (ImageView) this.findViewById(R.id.imageview_camera);

        // create ghostcamera
        SurfaceView preview = new SurfaceView(this);
        // A 1 × 1 pixel SurfaceView exists only to give the camera manager a surface; the manager
        // gets the surface lifecycle callbacks through the holder.
        SurfaceHolder previewHolder = preview.getHolder();
        cameraManager = new ManagerCamera(cameraView, this);
        previewHolder.addCallback(cameraManager);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        bodyLayout.addView(preview, new RelativeLayout.LayoutParams(1, 1));

        finishAllOnBack = true;

        Window window = getWindow();
        // Keeps the display from sleeping while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must exist before scheduleGhostTasks runs from the layout listener below.
        this.timer = new Timer();

        // managers
        soundManager = new ManagerSound();
        // Replaces the static sensor manager, so a relaunched instance uses a fresh one.
        sensorManager = new ManagerSensor();

        // radar view
        radarView = (ImageView) this.findViewById(R.id.imageview_radar);

        AdView mainBanner = (AdView) findViewById(R.id.ad_view_main_banner);
        BannerAdManager.loadBannerAd(mainBanner, this);

        // setup layout
        setupLayout();

        // create the interstitial ad manager for spiritism
        adManager = new InterstitialAdManager(this);

        // get args
        Bundle extras = getIntent().getExtras();
        // Comes from the extra set by the relaunch in onRequestPermissionsResult; without extras
        // this is a first launch.
        boolean permissionAsked = false;
        if(extras != null) {
            permissionAsked = extras.getBoolean("permissionAsked");
        }

        // Cleared so that only the check below can mark the camera as refused for this launch.
        cameraDenied = false;
        // The order matters: onRequestPermissionsResult reads the results for code 1 by index,
        // with 0 for camera, 1 for storage and 2 for audio.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };

        // The request is answered asynchronously; when the camera is missing, the early return
        // skips the radar, the tasks and the rating prompt and leaves them to the instance
        // relaunched after the grant.
        if (!permissionAsked && !hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
            // stop if camera access is denied
            if(cameraDenied){
                return;
            }
        }

        // get notified when the radar view as been initialized
        ImageView radar =  (ImageView) this.findViewById(R.id.imageview_radar);
        // Runs after the first layout pass has measured the radar image and removes itself, so the
        // radar views and tasks are built once; a radar at y = 1197 with height 723 gives bottom =
        // 1920.
        radar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                radar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                radar.getX();
                // bottom = radar y + radar height
                float bottom = radar.getY() + radar.getMeasuredHeight();
                // render the radar
                layoutRadar(bottom);
                // start tasks
                scheduleGhostTasks();
            }
        });

        if (!cameraDenied) {
            RatingPrompt ratingPrompt = new RatingPrompt();
            ratingPrompt.show(this, getFragmentManager());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        // Code 1 is the startup request for all three permissions, 100 is the camera re-request,
        // 101 is storage for a picture and 102 is audio for the spiritism screen.
        switch (requestCode) {
            case 1:
                final String CAMERA = Manifest.permission.CAMERA;
                // When the camera is granted, the picture button is shown only if storage was also
                // granted, and the spiritism button only if audio was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        if(cameraButton != null) cameraButton.setVisibility(View.VISIBLE);
                    }
                    if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        if(spiritismButton != null)spiritismButton.setVisibility(View.VISIBLE);
                    }
                    handled = true;
                }
                else {
                    // On refusal an explanation is shown, and OK asks again for the camera alone
                    // under code 100.
                    String message = this.getResources().getString(R.string.explanation_permission_camera);
                    showConfirmDialog(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] temp = new String[1];
                            temp[0] = CAMERA;
                            ActivityCompat.requestPermissions(GhostObserver.this, temp, 100);
                        }
                    });
                }
                break;
            case 100:
                // check result
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    handled = true;
                }
                break;
            case 101:
                // if granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Capture is delayed 100 ms after the grant.
                    requestCameraCapture(true);
                }
                break;
            case 102:
                // if granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                     // After the audio grant, the screen opens through the same ad path as a
                     // direct click.
                     showAdThenSpiritism();
                }
                break;
            default:
                break;
        }
        // Only a camera refused at startup and granted later leads here; the activity starts a
        // fresh copy of itself with permissionAsked set and finishes, because this instance
        // returned early from onCreate without building the radar or its tasks.
        if(handled && cameraDenied) {
            permissionAsked = true;
            Intent intent = new Intent(GhostObserver.this, GhostObserver.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("permissionAsked", true);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Clears the shared paused flag, resumes sensor listening and configures the camera with
        // false, whereas a picture uses true.
        MyApplication.observerPaused = false;
        sensorManager.startListening();
        cameraManager.configure(false, adManager);
    }

    @Override
    public void onDestroy(){
        // No task schedules again once permissionAsked is set, and the timer's thread ends.
        permissionAsked = true;
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause(){
        // reset the camera to release it
        if(cameraManager != null) cameraManager.reset();

        super.onPause();
        MyApplication.observerPaused = true;
        sensorManager.stopListening();
    }

    @Override
    public void onClick(View v){
        // Tags are the strings set in setupLayout and layoutRadar; a view whose tag matches none
        // of the four gets no action.
        if( "Spiritism".equals( v.getTag() )){
            String permission = Manifest.permission.RECORD_AUDIO;

            // On Android 6.0 and above without audio permission, the request goes out under code
            // 102, after an explanation dialog when the system asks for one, and the screen opens
            // from onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    String message = this.getResources().getString(R.string.explanation_permission_record_audio);
                    showConfirmDialog(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] temp1 = new String[1];
                            temp1[0] = Manifest.permission.RECORD_AUDIO;
                            ActivityCompat.requestPermissions(GhostObserver.this, temp1, 102);
                        }
                    });
                } else {
                    String[] temp = new String[1];
                    temp[0] = permission;
                    ActivityCompat.requestPermissions(this, temp, 102);
                }
            }else{
                // show dialog ad or start spiritism activity
                showAdThenSpiritism();
            }
        }
        else if( "Settings".equals( v.getTag() )){
            Intent secondaryIntent = new Intent(GhostObserver.this, SettingsActivity.class);
            startActivity(secondaryIntent);
            overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
        }
        else if( "Traduction".equals( v.getTag() )){
            // Once translation is unlocked, tapping the panel does nothing.
            if(!InAppManager.translationUnlocked){
                InAppDialog inAppDialog = new InAppDialog(this,true);
                inAppDialog.show();
            }
        }
        else if( "TakePicture".equals( v.getTag() )){
            // has write external storage permission ?
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Same pattern as the spiritism branch, with storage under code 101; when the
            // permission is held, the picture is captured with no delay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    String message = this.getResources().getString(R.string.explanation_permission_storage);
                    showConfirmDialog(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] temp = new String[1];
                            temp[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            ActivityCompat.requestPermissions(GhostObserver.this, temp, 101);
                        }
                    });
                } else {
                    String[] temp = new String[1];
                    temp[0] = permission;
                    ActivityCompat.requestPermissions(this, temp, 101);
                }
            }else{
                // display animation and capture image
                requestCameraCapture(false);
            }
        }
    }
}
