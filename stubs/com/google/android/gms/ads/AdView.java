// Stands in for Google Mobile Ads' banner AdView: a plain view that accepts a request and loads at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; no ad is fetched.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "banner loaded");
    }

    /** Destroys the banner; its owner hides it afterwards. */
    public void destroy() {
        Log.i("AdView", "banner destroyed");
    }
}
