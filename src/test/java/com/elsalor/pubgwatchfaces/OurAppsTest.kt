/*
 * Robolectric tests of the Our apps screen. It is opened from the main screen's tvOurApps, loads
 * the app list from /apps.json on TestServer, fetches each logo, and opens a market: link when an
 * entry is tapped. app() builds one list entry whose logo points at the local server and whose
 * store URL carries the package id.
 */
package com.elsalor.pubgwatchfaces

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import com.elsalor.pubgwatchfaces.ui.MainActivity
import com.elsalor.pubgwatchfaces.ui.OurAppsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OurAppsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = device()

    private fun app(logo: String, id: String) =
        """{"app_logo":"http://localhost:${Integer.getInteger("api.port", 8089)}/logo/$logo.png","app_url":"https://store.example/details?id=$id"}"""

    /** Opens Our apps the way the main screen does, from tvOurApps. */
    private fun openOurApps(): OurAppsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tvOurApps).performClick()
        // The started intent is taken from the shadow and handed to a new controller, so
        // OurAppsActivity receives exactly what the main screen sent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(OurAppsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(OurAppsActivity::class.java, intent).setup().get()
    }

    @Test
    fun listsTheOtherAppsAndOpensTheirStorePage() {
        // Three apps are listed, the middle one with this app's own package. Two rows and no
        // request for self.png show that this app is left out.
        val list = """{"data":[${app("one", "com.example.one")},${app("self", "com.elsalor.pubgwatchfaces")},${app("two", "com.example.two")}]}"""
        TestServer(mapOf("/apps.json" to list.toByteArray(), "/logo/one.png" to png(0xFF00), "/logo/two.png" to png(0xFF))).use { server ->
            val activity = openOurApps()
            val apps = activity.findViewById<RecyclerView>(R.id.recyclerView)
            waitFor("apps") { apps.childCount == 2 }
            waitFor("banners") { server.requests.containsAll(listOf("/logo/one.png", "/logo/two.png")) }
            assertTrue(server.requests.none { it == "/logo/self.png" })
            apps.getChildAt(1).performClick()
            // Row 1 is com.example.two, and its https store link is opened as a market: URI with
            // the same id.
            assertEquals(Uri.parse("market://details?id=com.example.two"), shadowOf(app).nextStartedActivity.data)
        }
    }

    @Test
    fun offlineOrABadAnswerToasts() {
        online(false)
        openOurApps()
        assertTrue(toasts().contains("No Internet Connection"))
        online(true)
        // A body that is not JSON, "Service Unavailable", is expected to come back as the toast
        // text.
        TestServer(mapOf("/apps.json" to "Service Unavailable".toByteArray())).use {
            openOurApps()
            waitFor("toast of the answer") { toasts().contains("Service Unavailable") }
        }
    }
}
