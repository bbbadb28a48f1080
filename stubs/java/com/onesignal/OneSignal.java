// Stand-in for OneSignal (not served): a push service is not rebuilt. The builder's a() marks the service
// started; its settings have nothing to act on, and nothing is sent or received.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public static boolean started;

    public static Builder l(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder a(boolean unsubscribeWhenNotificationsAreDisabled) {
            return this;
        }

        /** starts the service */
        public void a() {
            started = true;
        }
    }
}
