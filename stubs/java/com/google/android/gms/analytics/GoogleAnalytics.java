// Stand-in for Google Analytics (its implementation is not served): trackers log each hit they would send.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * This only logs, since nothing is queued here. The real call sends the hits it has stored.
     */
    public void dispatchLocalHits() {
        Log.i(TAG, "dispatch");
    }
}
