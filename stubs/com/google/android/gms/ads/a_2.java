// Stands in for Google Mobile Ads' ad listener: c() is called when the ad closes.
package com.google.android.gms.ads;

public abstract class a_2 {
    public abstract void c();
}
