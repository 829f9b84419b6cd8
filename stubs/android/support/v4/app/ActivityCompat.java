package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

// Stands in for the support library's ActivityCompat permission calls, which support-v4 r7 lacks: each hands on to
// the framework's own call. It takes the place of r7's older ActivityCompat, whose members the app does not call.
public class ActivityCompat extends ContextCompat {

    /**
     * Needs API 23, unlike the library.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
