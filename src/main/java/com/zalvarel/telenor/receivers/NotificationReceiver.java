/*
 * Logs each OneSignal notification as it arrives, using its toString text, and does nothing else
 * with it.
 */
package com.zalvarel.telenor.receivers;

import com.zalvarel.telenor.utility.Utility;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class NotificationReceiver implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        Utility.log("Notification Received: "+notification.toString());
    }
}
