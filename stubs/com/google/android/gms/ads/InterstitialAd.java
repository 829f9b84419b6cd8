// Stands in for Google Mobile Ads' InterstitialAd: loads at once and, shown, closes at once, calling the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i("InterstitialAd", "loaded " + adUnitId);
    }

    /** Whether an ad is loaded and can be shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; it closes at once, which calls the listener's onAdClosed(). */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("InterstitialAd", "shown and closed " + adUnitId);
        // onAdClosed runs within show(), not later when a user closes the ad.
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /** Sets the listener told when the ad closes. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
