// Stands in for Google Mobile Ads' AdListener: onAdClosed() is called when the ad closes.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Abstract here, unlike the library's empty default.
     */
    public abstract void onAdClosed();
}
