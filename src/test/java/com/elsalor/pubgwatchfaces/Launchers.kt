/*
 * Two Robolectric runs that drive the app the way a launcher and a watch would, then print what
 * they see and write a PNG through save(). AppLauncher serves every file under stubs/server
 * through TestServer, starts MainActivity from its launcher intent and waits for either the list
 * or the retry view. WatchFaceLauncher builds the face engine, sends it a battery broadcast and
 * draws one frame.
 */
package com.elsalor.pubgwatchfaces

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.BatteryManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowInsets
import android.widget.TextView
import com.elsalor.pubgwatchfaces.ui.MainActivity
import com.elsalor.pubgwatchfaces.watchface.WatchfacePubg
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

private fun save(bitmap: Bitmap, name: String) {
    // The output directory comes from the screenshot.dir system property and falls back to a
    // relative target folder. PNG is lossless, so the quality value of 100 has no effect.
    val file = File(System.getProperty("screenshot.dir", "target"), name)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("PNG: ${file.absolutePath}")
}

/** Starts the app from its launcher intent, with the stand-in API server of stubs/server up; prints the screen and writes a PNG. */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        device()
        val root = File("stubs/server")
        // Each file becomes a route: its path relative to stubs/server with a leading slash. For
        // example, stubs/server/api/avatar-data answers GET /api/avatar-data.
        TestServer(root.walk().filter { it.isFile }.associate { "/" + it.relativeTo(root).path to it.readBytes() }).use {
            val intent = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.elsalor.pubgwatchfaces")!!
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            val grid = activity.findViewById<RecyclerView>(R.id.aMain_rvDisplayWatches)
            val retry = activity.findViewById<View>(R.id.aMain_llTryAgain)
            // Either rows or a visible retry view ends the wait, so a bad server answer still
            // produces a screen to print.
            waitFor("the list") { grid.childCount > 0 || retry.visibility == View.VISIBLE }
            // 50 rounds of 40 ms looper time and 20 ms real time give about 2 s for animations and
            // 1 s for background image loads before the screen is read.
            repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)); Thread.sleep(20) }
            println("Title: " + activity.findViewById<TextView>(R.id.aMain_tvTitleToolbar).text)
            (0 until grid.childCount).forEach { println("Face: " + grid.getChildAt(it).findViewById<TextView>(R.id.tvDesWatch).text) }
            if (retry.visibility == View.VISIBLE) println("Retry view shown")
            (toasts() + ShadowToast.getTextOfLatestToast()).filter { !it.isNullOrBlank() }.forEach { println("Toast: $it") }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // A hand-drawn frame has no frame clock, so the rows' layout animation is shown ended.
            grid.layoutAnimation = null
            view.draw(Canvas(bitmap))
            save(bitmap, "main-screen.png")
        }
    }
}

/** Runs the watch face as the watch would (create, insets, visible) and writes one frame to a PNG. */
@RunWith(RobolectricTestRunner::class)
class WatchFaceLauncher {
    @Test
    fun launch() {
        val service = Robolectric.setupService(WatchfacePubg::class.java)
        val engine = service.onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        engine.onApplyWindowInsets(WindowInsets.Builder().build())
        engine.onVisibilityChanged(true)
        // A level of 80 on a scale of 100 gives the face a battery reading; idle() then runs what
        // the broadcast posted to the main looper.
        service.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        shadowOf(Looper.getMainLooper()).idle()
        println("Time: ${service.tvTime.text}  Date: ${service.tvDate.text}  Battery: ${service.tvBattery.text}")
        val size = RuntimeEnvironment.getApplication().resources.displayMetrics
        val bitmap = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888)
        // The frame is drawn at the display's pixel size, and the Rect passes the same size to the
        // engine as its bounds.
        engine.onDraw(Canvas(bitmap), Rect(0, 0, bitmap.width, bitmap.height))
        save(bitmap, "watch-face.png")
    }
}
