// Stand-in for the Wear data layer's WearableListenerService: it takes the DATA_CHANGED intent that
// DataClient.putDataItem sends and hands onDataChanged the item at that intent's uri.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import java.util.Collections;

public abstract class WearableListenerService extends Service {
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DataClient.ACTION_DATA_CHANGED.equals(intent.getAction())) {
            DataItem item = DataClient.getItem(intent.getData());
            if (item != null) {
                // Events are always TYPE_CHANGED, because nothing in these stubs deletes an item.
                // TYPE_DELETED, which the real layer also sends, never arrives.
                DataEvent event = new DataEvent(DataEvent.TYPE_CHANGED, item);
                onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
