// Stand-in for OneSignal's notification extender (a push service, not rebuilt). A push arrives as an Intent to
// this service carrying the payload JSON in EXTRA_PAYLOAD, {"title", "body", "additionalData": {...}};
// it is handled off the main thread. displayNotification builds the push's own notification, lets the
// extender extend it, posts it and returns its id.
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {
    public static final String EXTRA_PAYLOAD = "json_payload";
    private static final String CHANNEL_ID = "push_default";

    private OSNotificationReceivedResult current;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    protected void onHandleIntent(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
        if (json == null) {
            return;
        }
        OneSignal.appContext = getApplicationContext();
        try {
            current = new OSNotificationReceivedResult(new OSNotificationPayload(new JSONObject(json)));
        } catch (JSONException e) {
            return;
        }
        if (!onNotificationProcessing(current)) {
            displayNotification(new OverrideSettings());
        }
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Only the title and body reach this notification; OneSignal itself also applies payload
        // options such as big pictures, action buttons and sounds, which this stub drops.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(current.payload.title)
                .setContentText(current.payload.body)
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = OneSignal.nextNotificationId();
        manager.notify(result.androidNotificationId, builder.build());
        return result;
    }
}
