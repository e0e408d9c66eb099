// Stand-in for the Wear data layer's PutDataRequest: a path on this node and the map to put there.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    private final Uri uri;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").authority("local").path(path).build();
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap getDataMap() {
        return dataMap;
    }

    /** Every put is delivered at once here, so urgency changes nothing. */
    public PutDataRequest setUrgent() {
        return this;
    }
}
