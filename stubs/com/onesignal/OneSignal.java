// Stands in for the OneSignal push service: startInit gives a Builder that keeps the settings and whose init() only
// logs them.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private boolean flag;

        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder a(boolean flag) {
            this.flag = flag;
            return this;
        }

        public void init() {
            Log.i("OneSignal", "init inFocusDisplaying=" + displayOption + " a=" + flag);
        }
    }
}
