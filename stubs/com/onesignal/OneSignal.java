// Stands in for the OneSignal push service: startInit gives a builder whose init() only logs.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public static OneSignalBuilder startInit(Context context) {
        return new OneSignalBuilder();
    }
}
