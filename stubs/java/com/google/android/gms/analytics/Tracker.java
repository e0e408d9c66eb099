// Stand-in for Google Analytics' Tracker: logs each hit, with the screen name set before it, instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<>(hit);
        fields.put("tid", trackingId);
        if (screenName != null) {
            fields.put("cd", screenName);
        }
        Log.i(GoogleAnalytics.TAG, "hit " + fields);
    }
}
