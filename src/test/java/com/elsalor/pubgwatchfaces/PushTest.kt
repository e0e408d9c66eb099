/*
 * Robolectric test of the push path. push() starts NotificationExtenderBareBonesExample with a
 * payload in NotificationExtenderService.EXTRA_PAYLOAD and waits until the service stops itself.
 * The test then reads the notifications held by the NotificationManager shadow.
 */
package com.elsalor.pubgwatchfaces

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.elsalor.pubgwatchfaces.Notification.NotificationExtenderBareBonesExample
import com.elsalor.pubgwatchfaces.Notification.NotificationUtils
import com.elsalor.pubgwatchfaces.ui.MainActivity
import com.onesignal.NotificationExtenderService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Delivers a push the way the push service does, and waits until its service has handled it. */
    private fun push(message: String) {
        // The top-level title and body differ from the ones in additionalData, so the assertions
        // show which pair the posted notification used.
        val payload = """{"title":"push","body":"push body","additionalData":{"title":"T","message":"$message"}}"""
        val intent = Intent(app, NotificationExtenderBareBonesExample::class.java).putExtra(NotificationExtenderService.EXTRA_PAYLOAD, payload)
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        val service = Robolectric.buildService(NotificationExtenderBareBonesExample::class.java, intent).create().startCommand(0, 1)
        waitFor("push handled") { shadowOf(service.get()).isStoppedBySelf }
    }

    @Test
    fun pushPostsTheAppsOwnNotificationOnly() {
        push("M")
        val posted = shadowOf(manager).allNotifications
        assertEquals(1, posted.size)
        val notification = posted[0]
        assertEquals(NotificationUtils.ANDROID_CHANNEL_ID, notification.channelId)
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("M", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // An empty message must post nothing, so the count stays at the one notification from
        // before.
        push("")
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }
}
