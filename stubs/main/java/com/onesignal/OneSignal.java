// Stand-in for OneSignal push: the init builder chain and tags, which are recorded in memory. No push
// service is reached, so no notification arrives.
package com.onesignal;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class OneSignal {

    private static final Map<String, String> tags = Collections.synchronizedMap(new HashMap<>());

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /** The tags sent so far; read by tests. */
    public static Map<String, String> getTags() {
        synchronized (tags) {
            return new HashMap<>(tags);
        }
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /**
         * Does nothing, where OneSignal registers the device, so handlers set on the builder are
         * never called.
         */
        public void init() {
        }
    }
}
