// Stand-in for the Wear data layer's DataItem: what was put at a uri.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    private final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap getDataMap() {
        return dataMap;
    }

    @Override
    public String toString() {
        return "DataItem{" + uri + ", " + dataMap + "}";
    }
}
