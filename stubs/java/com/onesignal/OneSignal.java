// Stand-in for OneSignal (a push service, not rebuilt): cancels the notifications its extender service posted.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import java.util.concurrent.atomic.AtomicInteger;

public class OneSignal {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    static Context appContext;

    static int nextNotificationId() {
        return NEXT_ID.getAndIncrement();
    }

    /**
     * Only the system notification is cancelled; OneSignal also records dismissal.
     */
    public static void cancelNotification(int id) {
        if (appContext != null) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }
}
