package com.elsalor.pubgwatchfaces

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.elsalor.pubgwatchfaces.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun names(activity: MainActivity): List<String> {
        val grid = activity.findViewById<RecyclerView>(R.id.aMain_rvDisplayWatches)
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tvDesWatch).text.toString() }
    }

    @Before
    fun setUp() = device()

    @Test
    fun startShowsTheServersFacesWithRoundPreviews() {
        faceServer().use { server ->
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitFor("faces") { names(activity).size == 2 }
            assertEquals(listOf("Red", "Blue"), names(activity))
            assertEquals("PUBG Watch Faces", activity.findViewById<TextView>(R.id.aMain_tvTitleToolbar).text)
            waitFor("round previews") { server.requests.containsAll(listOf("/img/red_round.png", "/img/blue_round.png")) }
            assertEquals(View.GONE, activity.findViewById<View>(R.id.aMain_llProgressCircular).visibility)
        }
    }
}
