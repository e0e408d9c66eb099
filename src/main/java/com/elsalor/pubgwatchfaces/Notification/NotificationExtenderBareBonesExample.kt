package com.elsalor.pubgwatchfaces.Notification

import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.elsalor.pubgwatchfaces.ui.MainActivity
import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult
import com.onesignal.OneSignal
import org.json.JSONObject

class NotificationExtenderBareBonesExample : NotificationExtenderService() {
    private var notificationUtils: NotificationUtils? = null
    private var mImageUrl = ""
    /**
     * The json payload may be null; then getString throws and the catch below drops the
     * notification silently.
     */
    override fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult): Boolean {
        val json = receivedResult.payload.additionalData
        Log.e("receivedResult.payload", "receivedResult.payload json: " + json.toString())
        val overrideSettings = OverrideSettings()
        // Returning null adds nothing to OneSignal's builder; the real notification is posted by
        // NotificationUtils instead.
        overrideSettings.extender = object : NotificationCompat.Extender {
            override fun extend(builder: NotificationCompat.Builder?): Nothing? {
                try {
                    showNotificationMessage(applicationContext,
                        json.getString("title"),
                        json.getString("message"),
                        mImageUrl,
                        Intent(this@NotificationExtenderBareBonesExample, MainActivity::class.java))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null

            }
        }
        val displayedOSNotification = displayNotification(overrideSettings)
        // Removes the notification OneSignal just posted, leaving only the custom one.
        OneSignal.cancelNotification(displayedOSNotification.androidNotificationId)

        return true
    }

    private fun showNotificationMessage(
        context: Context,
        title: String,
        message: String,
        imageUrl: String,
        intent: Intent
    ) {
        notificationUtils = NotificationUtils(context)

        // Replaced, not combined, inside NotificationUtils, which assigns its own flags.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        notificationUtils!!.showNotificationMessage(title, message, imageUrl, intent)

    }
}
