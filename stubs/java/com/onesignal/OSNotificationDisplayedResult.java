// Stand-in for OneSignal's OSNotificationDisplayedResult: the id of the notification it posted.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
