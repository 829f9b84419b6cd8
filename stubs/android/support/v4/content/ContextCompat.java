package android.support.v4.content;

import android.content.Context;

// Stands in for the support library's ContextCompat, which support-v4 r7 lacks: hands on to the framework.
public class ContextCompat {

    /**
     * These framework calls need API 23, unlike the library.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
