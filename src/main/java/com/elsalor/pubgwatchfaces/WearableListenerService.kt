/*
 * Listens for Wearable data-layer changes and picks out changed items whose path is "/image". For
 * each one it takes the asset stored under the "photo" key and passes it to a background task.
 * That task asks the DataClient for the asset's file descriptor, waits for the answer and decodes
 * the stream into a Bitmap. Back on the main thread, a non-null bitmap is wrapped in
 * WatchfaceUpdatedEventBG and posted on the default EventBus. Every failure is only logged, and
 * then nothing is posted.
 */
package com.elsalor.pubgwatchfaces

import android.annotation.SuppressLint
import android.content.ContentValues.TAG
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import com.elsalor.pubgwatchfaces.model.WatchfaceUpdatedEventBG
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import de.greenrobot.event.EventBus
import java.util.concurrent.ExecutionException

class WearableListenerService : com.google.android.gms.wearable.WearableListenerService() {

    override fun onDataChanged(dataEvents: DataEventBuffer?) {
        // The !! throws on a null buffer before the loop is reached.
        Log.d(TAG, "onDataChanged(): ${dataEvents!!}")

        for (event in dataEvents) {
            // Deleted items are skipped. Only changes can carry a new image.
            if (event.type == DataEvent.TYPE_CHANGED) {
                val uri = event.dataItem.uri
                val path = uri.path
                if (IMAGE_PATH == path) {
                    val dataMapItem = DataMapItem.fromDataItem(event.dataItem)
                    val photoAsset = dataMapItem.dataMap
                        .getAsset(IMAGE_KEY)
                    // Each matching event starts its own task.
                    LoadBitmapAsyncTask().execute(photoAsset)
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private inner class LoadBitmapAsyncTask : AsyncTask<Asset, Void, Bitmap?>() {

        override fun doInBackground(vararg params: Asset): Bitmap? {

            // Only the first argument is used, and extra arguments are ignored.
            if (params.isNotEmpty()) {

                val asset = params[0]

                val dataClient = Wearable.getDataClient(applicationContext)
                val getFdForAssetTask = dataClient.getFdForAsset(asset)

                try {
                    // Blocks this worker thread until the descriptor task finishes, so it has to
                    // stay off the main thread.
                    val loadedAsset = Tasks.await<DataClient.GetFdForAssetResponse>(getFdForAssetTask)
                    val assetInputStream = loadedAsset.inputStream
                    return if (assetInputStream != null) {
                        // use closes the stream even if decoding throws. Data that cannot be
                        // decoded gives a null Bitmap, which onPostExecute drops.
                        assetInputStream.use { BitmapFactory.decodeStream(it) }
                    } else {
                        Log.w(TAG, "Requested an unknown Asset.")
                        null
                    }
                } catch (e: ExecutionException) {
                    Log.e(TAG, "Failed retrieving asset, Task failed: $e")
                    return null
                } catch (e: InterruptedException) {
                    Log.e(TAG, "Failed retrieving asset, interrupt occurred: $e")
                    return null
                }

            } else {
                Log.e(TAG, "Asset must be non-null")
                return null
            }
        }

        override fun onPostExecute(bitmap: Bitmap?) {

            // A null result from any failure path ends here without posting an event.
            if (bitmap != null) {
                val event = WatchfaceUpdatedEventBG(bitmap)
                EventBus.getDefault().post(event)
            }

        }
    }

    companion object {

        val IMAGE_PATH = "/image"
        val IMAGE_KEY = "photo"
    }
}
