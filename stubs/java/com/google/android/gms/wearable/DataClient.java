// Stand-in for the Wear data layer's DataClient: items are kept in this process; putDataItem sends the app's
// own listener service the DATA_CHANGED intent for the item, and getFdForAsset gives the asset's bytes.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DataClient {
    public static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<Uri, DataItem> ITEMS = new ConcurrentHashMap<>();

    private final Context context;

    DataClient(Context context) {
        this.context = context;
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            DataItem item = new DataItem(request.getUri(), request.getDataMap());
            ITEMS.put(item.getUri(), item);
            // Only this app's own listener service is started. No other node ever gets the item,
            // whereas the real data layer syncs it to connected watches.
            context.startService(new Intent(ACTION_DATA_CHANGED, item.getUri()).setPackage(context.getPackageName()));
            return item;
        });
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return Tasks.call(EXECUTOR, () -> new GetFdForAssetResponse(asset.getData()));
    }

    static DataItem getItem(Uri uri) {
        return ITEMS.get(uri);
    }

    public static class GetFdForAssetResponse {
        private final byte[] data;

        GetFdForAssetResponse(byte[] data) {
            this.data = data;
        }

        public InputStream getInputStream() {
            return data == null ? null : new ByteArrayInputStream(data);
        }
    }
}
