// Stand-in for OneSignal (not served): a push service is not rebuilt. The builder keeps its settings and
// a() marks the service started; nothing is sent or received.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public static boolean started;

    public static Builder l(Context context) {
        return new Builder();
    }

    public static class Builder {
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenNotificationsAreDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder a(boolean unsubscribeWhenNotificationsAreDisabled) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribeWhenNotificationsAreDisabled;
            return this;
        }

        /** starts the service */
        public void a() {
            started = true;
        }
    }
}
