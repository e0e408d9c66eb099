// Stand-in for Google Play services' Wear data layer: it needs the Play services app and a paired watch.
// This one keeps the data items in this process and delivers them to the app's own listener service.
package com.google.android.gms.wearable;

import android.content.Context;
import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<Object> API = new Api<>();

    public static DataClient getDataClient(Context context) {
        return new DataClient(context.getApplicationContext());
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }
}
