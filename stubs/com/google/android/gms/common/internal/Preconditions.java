// Stands in for Play services' Preconditions: checkNotNull(x) rejects null.
package com.google.android.gms.common.internal;

public class Preconditions {
    public static <T> T checkNotNull(T x) {
        if (x == null) {
            throw new NullPointerException("null reference");
        }
        return x;
    }
}
