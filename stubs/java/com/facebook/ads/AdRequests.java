// Stand-in for Facebook Audience Network's ad requests: there is no ad service, so every load is logged and
// answered with no fill through the listener's onError, on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class AdRequests {
    private AdRequests() {
    }

    static void load(String kind, Ad ad, AdListener listener) {
        Log.i("AudienceNetwork", "load " + kind + " " + ad.getPlacementId());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(ad, AdError.NO_FILL);
            }
        });
    }
}
