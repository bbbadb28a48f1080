// Stand-in for OneSignal: a push service is not rebuilt. The builder's init() marks the service
// started; its settings have nothing to act on, and nothing is sent or received.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public static boolean started;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /** starts the service */
        public void init() {
            started = true;
        }
    }
}
