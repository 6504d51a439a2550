// Stand-in for OneSignal's received notification (the stand-in receives none).
package com.onesignal;

/**
 * Empty here; OneSignal's class carries the received notification's payload.
 */
public class OSNotification {
}
