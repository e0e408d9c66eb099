/*
 * Robolectric tests of MainActivity against a local HTTP server. They cover the face list and its
 * round or square previews, the retry path when offline or when the answer is not JSON, reloading
 * after a pause, the options menu, the Analytics screen view, ad loading and the remote-config
 * update dialog. Activities are built with Robolectric, answers come from TestServer or
 * faceServer, and waitFor polls so background network work can finish while the main looper runs.
 */
package com.elsalor.pubgwatchfaces

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView
import com.elsalor.pubgwatchfaces.ui.MainActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.polyak.iconswitch.IconSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() = device()

    private fun rows(activity: MainActivity): List<View> {
        val grid = activity.findViewById<RecyclerView>(R.id.aMain_rvDisplayWatches)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
    }

    private fun names(activity: MainActivity) = rows(activity).map { it.findViewById<TextView>(R.id.tvDesWatch).text.toString() }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the first load has already
     * been requested when this returns.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun startShowsTheServersFacesWithRoundPreviews() {
        faceServer("start").use { server ->
            val activity = start()
            waitFor("faces") { names(activity).size == 2 }
            assertEquals(listOf("Red", "Blue"), names(activity))
            assertEquals("PUBG Watch Faces", activity.findViewById<TextView>(R.id.aMain_tvTitleToolbar).text)
            // Round images are the default, so only the round paths under the start/ directory are
            // expected among the server's requests.
            waitFor("round previews") { server.requests.containsAll(listOf("/start/red_round.png", "/start/blue_round.png")) }
            assertEquals(View.GONE, activity.findViewById<View>(R.id.aMain_llProgressCircular).visibility)
        }
    }

    @Test
    fun offlineOrFailedLoadShowsRetryAndRetryLoadsAgain() {
        online(false)
        val activity = start()
        val retry = activity.findViewById<View>(R.id.aMain_llTryAgain)
        // This is checked right after setup with no waitFor, so the offline retry view and its
        // toast appear during setup itself.
        assertEquals(View.VISIBLE, retry.visibility)
        assertTrue(toasts().contains("No internet connection"))

        online(true)
        // An HTML body cannot be parsed as the JSON response, and after that failure the retry
        // view must be visible again.
        TestServer(mapOf("/api/avatar-data" to "<html>not json".toByteArray())).use {
            retry.performClick()
            waitFor("retry after a bad answer") { retry.visibility == View.VISIBLE }
        }
        // The new server binds the same port, so the previous one must be closed by use{} before
        // this one starts.
        faceServer("retry").use {
            retry.performClick()
            waitFor("faces after retry") { names(activity) == listOf("Red", "Blue") }
            assertEquals(View.GONE, retry.visibility)
        }
    }

    @Test
    fun aListRequestDroppedByPauseIsMadeAgainOnResume() {
        // The port takes the connection and never answers, so the request is still running at the pause.
        val controller = ServerSocket(Integer.getInteger("api.port", 8089)).use {
            // Closing the socket when use{} ends frees the port for faceServer. The controller is
            // kept so this same paused activity can be resumed.
            Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        }
        faceServer("resume").use {
            // The paused request went to a socket that is now closed, so the faces can only arrive
            // through a new request made on resume.
            controller.resume()
            waitFor("faces after resume") { names(controller.get()) == listOf("Red", "Blue") }
        }
    }

    @Test
    fun switchSwapsRoundAndSquarePreviews() {
        faceServer("switch").use { server ->
            val activity = start()
            waitFor("faces") { names(activity).size == 2 }
            val switch = activity.findViewById<IconSwitch>(R.id.aMain_iconSwitch)
            switch.performClick()
            waitFor("square rows") { rows(activity).all { it.findViewById<View>(R.id.rlLayoutSquare).visibility == View.VISIBLE } }
            assertTrue(rows(activity).all { it.findViewById<View>(R.id.rlLayoutRound).visibility == View.GONE })
            waitFor("square images") { server.requests.containsAll(listOf("/switch/red_square.png", "/switch/blue_square.png")) }
            // A second click brings back the round rows, so the switch toggles between the two
            // layouts.
            switch.performClick()
            waitFor("round rows") { rows(activity).all { it.findViewById<View>(R.id.rlLayoutRound).visibility == View.VISIBLE } }
        }
    }

    @Test
    fun optionsMenuRatesAndShares() {
        val activity = start()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        activity.findViewById<View>(R.id.aMain_ivOption).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu

        // With checkActivities off, Robolectric records the market: intent even though nothing on
        // the device can handle it.
        menu.performIdentifierAction(R.id.actionRateUs, 0)
        assertEquals(Uri.parse("market://details?id=com.elsalor.pubgwatchfaces"), app.nextStartedActivity.data)

        // With no store app installed, the store's web page opens instead.
        app.checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.elsalor.pubgwatchfaces"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        menu.performIdentifierAction(R.id.actionRateUs, 0)
        assertEquals(web.data, app.nextStartedActivity.data)

        app.checkActivities(false)
        // Share starts a chooser whose EXTRA_INTENT carries the text: the download message, a
        // space, the store prefix, then the package name.
        menu.performIdentifierAction(R.id.actionShare, 0)
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith(activity.getString(R.string.message_download_and_share) + " " +
                activity.getString(R.string.message_play_store_prefix) + "com.elsalor.pubgwatchfaces"))
    }

    @Test
    fun startSendsTheHomePageScreenViewWithTheDeviceUuid() {
        start()
        // The expected cd1 is the name-based UUID of the bytes of the fixed ANDROID_ID that
        // device() sets.
        val uuid = UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".toByteArray()).toString()
        // Analytics hits are read from log lines tagged GoogleAnalytics. Only screenview hits
        // count, and the first start must send exactly one.
        val hits = logs("GoogleAnalytics").filter { it.contains("t=screenview") }
        assertEquals(1, hits.size)
        assertTrue(hits[0], hits[0].contains("cd=HomePage") && hits[0].contains("cd1=$uuid"))
        // A second activity sends a second hit with the same cd1, so the UUID does not change
        // between starts.
        start()
        assertTrue(logs("GoogleAnalytics").filter { it.contains("t=screenview") }[1].contains("cd1=$uuid"))
    }

    @Test
    fun bannerIsAskedOnceAndTheInterstitialOnEveryThirdStart() {
        start()
        // The first start logs only the banner load, and that log line includes its placement id.
        assertEquals(listOf("load banner PLACEMENT_ID_BANNER"), logs("AudienceNetwork"))
        start()
        assertFalse(logs("AudienceNetwork").any { it.startsWith("load interstitial") })
        start()
        // The interstitial is requested once, on the third start, and ad_counter is 0 afterwards,
        // so the count restarts after each interstitial.
        assertEquals(1, logs("AudienceNetwork").count { it.startsWith("load interstitial") })
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ad_prefs", 0)
        assertEquals(0, prefs.getInt("ad_counter", -1))
    }

    @Test
    fun forcedUpdateFollowsTheRemoteConfig() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val config = FirebaseRemoteConfig.getInstance()
        val port = Integer.getInteger("api.port", 8089)
        // With no remoteconfig.url the fetch fails and shows the "Fetch Failed " toast, trailing
        // space included.
        System.clearProperty("remoteconfig.url")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("failed fetch") { ShadowToast.showedToast("Fetch Failed ") }
        try {
            System.setProperty("remoteconfig.url", "http://localhost:$port/config")
            TestServer(mapOf("/config" to """{"force_update":"true","version":"12"}""".toByteArray())).use {
                config.setConfigSettings(FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build())
                // This resume's fetch activates force_update true and version 12, but no dialog
                // appears until the next resume reads the active values.
                controller.pause().resume()
                waitFor("values fetched and activated") { config.getString("version") == "12" }
                assertEquals(0, ShadowDialog.getShownDialogs().size)
            }
            controller.pause().resume()
            // The dialog is not cancelable, so it can only be closed with its buttons. Positive
            // opens the market page and negative finishes the activity.
            waitFor("update dialog") { ShadowDialog.getShownDialogs().size == 1 }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(Uri.parse("market://details?id=com.elsalor.pubgwatchfaces"), app.nextStartedActivity.data)
            controller.pause().resume()
            waitFor("second dialog") { ShadowDialog.getShownDialogs().size == 2 }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(controller.get().isFinishing)

            // Only a forced update with version 12 showed a dialog above. Here, a forced 11 and an
            // unforced 12 must each leave the dialog count unchanged after a resume.
            for ((force, version) in listOf("true" to "11", "false" to "12")) {
                TestServer(mapOf("/config" to """{"force_update":"$force","version":"$version"}""".toByteArray())).use {
                    config.setConfigSettings(FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build())
                    val next = Robolectric.buildActivity(MainActivity::class.java).setup()
                    waitFor("values fetched and activated") { config.getString("force_update") == force && config.getString("version") == version }
                    // The count is taken before the resume, so dialogs from earlier steps do not
                    // affect the comparison.
                    val shown = ShadowDialog.getShownDialogs().size
                    next.pause().resume()
                    shadowOf(Looper.getMainLooper()).idle()
                    assertEquals(shown, ShadowDialog.getShownDialogs().size)
                }
            }
        } finally {
            System.clearProperty("remoteconfig.url")
        }
    }
}
