// Stands in for Play services' precondition helper: a(x) rejects null.
package com.google.android.gms.common.internal;

public class ae {
    public static <T> T a(T x) {
        if (x == null) {
            throw new NullPointerException("null reference");
        }
        return x;
    }
}
