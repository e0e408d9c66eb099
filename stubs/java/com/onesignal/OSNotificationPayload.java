// Stand-in for OneSignal's notification payload: title, body and the additional data of a push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;

    OSNotificationPayload(JSONObject json) {
        title = json.optString("title");
        body = json.optString("body");
        additionalData = json.optJSONObject("additionalData");
    }
}
