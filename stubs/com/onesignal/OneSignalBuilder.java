// Stands in for OneSignal's init builder: it keeps the settings and init() logs them.
package com.onesignal;

import android.util.Log;

public class OneSignalBuilder {
    private OneSignal.OSInFocusDisplayOption displayOption;
    private boolean flag;

    OneSignalBuilder() {
    }

    public OneSignalBuilder inFocusDisplaying(OneSignal.OSInFocusDisplayOption option) {
        displayOption = option;
        return this;
    }

    public OneSignalBuilder a(boolean flag) {
        this.flag = flag;
        return this;
    }

    public void init() {
        Log.i("OneSignal", "init inFocusDisplaying=" + displayOption + " a=" + flag);
    }
}
