/*
 * Wraps a single interstitial ad that is shared through a static field. Each new instance replaces
 * the shared ad with a fresh one and starts loading it. A show happens only when the ad has
 * finished loading and no purchase flag is set.
 */
package com.jalsalio.lloyd.ghostobserver.f;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalsalio.lloyd.ghostobserver2.R;

public class InterstitialAdManager {
    /**
     * This field is static, so every instance and getInterstitialAd see the ad created most
     * recently.
     */
    static InterstitialAd interstitialAd;
    public InterstitialAdManager(Context context) {
        initInterstitial(context);
    }
    private boolean canShowAds() {
        return !com.jalsalio.lloyd.inapp.InAppManager.translationUnlocked && !com.jalsalio.lloyd.inapp.InAppManager.spiritismUnlocked;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void initInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id_main));
        // Loading must come after the field is assigned, because loadInterstitial dereferences it.
        loadInterstitial();
    }
    /**
     * This shows the ad that is passed in, not necessarily the shared field. It returns true only
     * when that ad was actually shown.
     */
    public boolean showInterstitial(InterstitialAd interstitialAd) {
        if (interstitialAd != null && interstitialAd.isLoaded() && canShowAds()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
