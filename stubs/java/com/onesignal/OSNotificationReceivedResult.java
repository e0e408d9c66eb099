// Stand-in for OneSignal's OSNotificationReceivedResult: the push handed to the extender.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;

    OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
