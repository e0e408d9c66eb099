package com.elsalor.pubgwatchfaces.Notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.text.Html
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.elsalor.pubgwatchfaces.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutionException

class NotificationUtils(private val mContext: Context) {
    private var mManager: NotificationManager? = null

    private var sounduri: Uri? = null
    private val isAutoCancel = true

    /**
     * Random id from 1000000 to 9999999, e.g. 0.5 gives 5500000; a fresh instance per message
     * keeps notifications from replacing each other.
     */
    private val mNotificationKey = (Math.random() * 9000000 + 1000000).toInt()

    companion object {
        val ANDROID_CHANNEL_ID = "com.elsalor.pubgwatchfaces"
        val ANDROID_CHANNEL_NAME = "Pubg Watchfaces"
    }

    init {
        createChannels()
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun getAndroidChannelNotification(): NotificationCompat.Builder {
        return NotificationCompat.Builder(mContext, ANDROID_CHANNEL_ID)
    }

    private val manager: NotificationManager
        get() {
            if (mManager == null) {
                mManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return mManager as NotificationManager
        }

    // Call this when creating the notification
    fun showNotificationMessage(
        title: String,
        message: String,
        imageUrl: String,
        intent: Intent
    ) {

        // Nothing is posted for an empty or null message, even with a title or image.
        if (TextUtils.isEmpty(message)) {
            return
        }

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Using the notification id as request code keeps FLAG_UPDATE_CURRENT from overwriting
        // another notification's intent.
        val resultPendingIntent = PendingIntent.getActivity(
            mContext,
            mNotificationKey,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        val mBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getAndroidChannelNotification()
        } else {
            NotificationCompat.Builder(mContext)
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            // The literal text "null" is handled as no image.
            if (imageUrl != "null") {
                try {

                    val bitmap: Bitmap = loadNotificationImage(mContext, imageUrl)
                    showBigNotification(
                        mNotificationKey,
                        bitmap,
                        mBuilder,
                        title,
                        message,
                        imageUrl,
                        resultPendingIntent
                    )
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                    showSmallNotification(mNotificationKey, mBuilder, title, message, imageUrl, resultPendingIntent)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    showSmallNotification(mNotificationKey, mBuilder, title, message, imageUrl, resultPendingIntent)
                }

            } else {
                showSmallNotification(mNotificationKey, mBuilder, title, message, imageUrl, resultPendingIntent)
            }
        } else {
            showSmallNotification(mNotificationKey, mBuilder, title, message, "", resultPendingIntent)
        }


    }


    @Throws(ExecutionException::class, InterruptedException::class)
    private fun loadNotificationImage(context: Context, pathName: String): Bitmap {

        val metrics = mContext.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        return Glide.with(context)
            .load(pathName)
            .asBitmap()
            .into(width, height).get()

    }

    private fun showSmallNotification(
        aId: Int,
        mBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        imageUrl: String,
        resultPendingIntent: PendingIntent
    ) {
        // The later setWhen call wins, so the timestamp is the current time, not 0.
        val notification =
            mBuilder.setSmallIcon(R.drawable.round)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(isAutoCancel)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(message)
                )
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.resources, R.mipmap.ic_launcher))
                .setContentText(Html.fromHtml(message))
                .setOngoing(!isAutoCancel)
                .build()
        // Non-null because createChannels sets mManager on every API level.
        mManager!!.notify(aId, notification)
    }

    private fun showBigNotification(
        aId: Int,
        bitmap: Bitmap,
        mBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        imageUrl: String,
        resultPendingIntent: PendingIntent
    ) {
        sounduri = Uri.parse("android.resource://com.elsalor.coincontrol/raw/coin")
        val bigPictureStyle = NotificationCompat.BigPictureStyle()
        bigPictureStyle.setBigContentTitle(title)
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString())
        bigPictureStyle.bigPicture(bitmap)

        val notification = mBuilder.setSmallIcon(R.mipmap.ic_launcher).setTicker(title)
            .setWhen(0)
            .setAutoCancel(isAutoCancel)
            .setContentTitle(title)
            .setContentIntent(resultPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX).setStyle(bigPictureStyle).setWhen(System.currentTimeMillis())
            .setLargeIcon(BitmapFactory.decodeResource(mContext.resources, R.mipmap.ic_launcher))
            .setContentText(Html.fromHtml(message))
            .setOngoing(!isAutoCancel).build()
        mManager!!.notify(aId, notification)
    }

    /**
     * Runs from init, so the channel exists before any builder uses ANDROID_CHANNEL_ID.
     */
    private fun createChannels() {
        //Create alert channel if android version is Oreo or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val mChannel: NotificationChannel?
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            mChannel = NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, importance)
            mChannel.enableLights(true)
            mChannel.enableVibration(true)
            mChannel.lightColor = Color.GREEN
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            // Recreating a channel with the same id keeps the existing one, so calling this per
            // instance is harmless.
            manager.createNotificationChannel(mChannel)
        } else {
            mManager = mContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        }
    }

    /**
     * Returns null when the connection or stream fails; decodeStream may also return null for data
     * it cannot decode.
     */
    fun getBitmapFromURL(strURL: String): Bitmap? {
        var connection: HttpURLConnection? = null
        try {
            val url = URL(strURL)
            connection = url
                .openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            return input.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            connection?.disconnect()
        }

    }
}
