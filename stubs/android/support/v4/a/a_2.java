package android.support.v4.a;

import android.app.Activity;
import android.content.Context;

// Stands in for the support library's permission calls (ContextCompat/ActivityCompat, renamed a_2 by the release
// tool), which support-v4 r7 lacks: each hands on to the framework's own call.
public class a_2 {

    /** checkSelfPermission */
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** shouldShowRequestPermissionRationale */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
