/*
 * Robolectric tests of the phone-to-watch path and of the watch face. watchFace() adds a step
 * counter, creates WatchfacePubg and its engine and makes them visible. tryMe() waits for the two
 * faces and taps the first row's try-me view. tearDown() clears wear.nodes and restores the time
 * zone the tests change.
 */
package com.elsalor.pubgwatchfaces

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.wearable.watchface.CanvasWatchFaceService
import android.view.View
import android.view.WindowInsets
import com.elsalor.pubgwatchfaces.ui.MainActivity
import com.elsalor.pubgwatchfaces.watchface.WatchfacePubg
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class WatchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val defaultZone = TimeZone.getDefault()

    @After
    fun tearDown() {
        System.clearProperty("wear.nodes")
        TimeZone.setDefault(defaultZone)
    }

    /** The watch face as the watch runs it: created, laid out, made visible. */
    private fun watchFace(): Pair<WatchfacePubg, WatchfacePubg.Engine> {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The sensor is added before setupService so it already exists when the face starts
        // listening for steps.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        val service = Robolectric.setupService(WatchfacePubg::class.java)
        val engine = service.onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        engine.onApplyWindowInsets(WindowInsets.Builder().build())
        engine.onVisibilityChanged(true)
        return service to engine
    }

    private fun tryMe(activity: MainActivity) {
        val grid = activity.findViewById<RecyclerView>(R.id.aMain_rvDisplayWatches)
        waitFor("faces") { grid.childCount == 2 }
        grid.getChildAt(0).findViewById<View>(R.id.tvTryMeWatch).performClick()
    }

    @Test
    fun tryMeSendsTheFaceWhichTheWatchShowsAsBackground() {
        device()
        // wear.nodes names one connected watch node. The next test leaves it unset, so no watch is
        // connected there.
        System.setProperty("wear.nodes", "watch-1")
        val (face, _) = watchFace()
        faceServer("tryme").use {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            tryMe(activity)
            waitFor("face set") { toasts().contains(activity.getString(R.string.message_watchface_set)) }
        }
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").any { it.msg.contains("ec=PubgSelection") && it.msg.contains("ea==red_round.png") })
        // The phone starts a service whose data path is /image, and that same intent is replayed
        // into WearableListenerService as the watch would receive it.
        val sent = shadowOf(app).nextStartedService
        assertEquals("/image", sent.data!!.path)
        Robolectric.buildService(WearableListenerService::class.java, sent).create().startCommand(0, 1)
        // A width of 8 shows the served 8x8 PNG arrived rather than a default drawable, and its
        // first pixel carries red_round.png's color.
        waitFor("background") { (face.ivBackground.drawable as? BitmapDrawable)?.bitmap?.width == 8 }
        assertEquals(Color.RED, (face.ivBackground.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
    }

    @Test
    fun tryMeNeedsBluetoothAndAConnectedWatch() {
        device(bluetoothOn = false)
        faceServer("nowatch").use {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            tryMe(activity)
            // With Bluetooth off, try-me stops at the Bluetooth toast. With Bluetooth on but no
            // wear.nodes, it stops at the not-connected toast.
            waitFor("bluetooth toast") { toasts().contains(activity.getString(R.string.on_bluetooth)) }
            device(bluetoothOn = true)
            tryMe(activity)
            waitFor("no watch toast") { toasts().contains(activity.getString(R.string.message_wear_not_connected)) }
        }
        // No service started in either case, so nothing was sent toward a watch.
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun watchFaceShowsTimeDateBatteryStepsAndAmbient() {
        val before = Date()
        val (face, engine) = watchFace()
        // Either side of the setup, in case a minute (or a day) ended during it.
        val times = listOf(before, Date()).map { SimpleDateFormat("h:mm a").format(it) }
        assertTrue(face.tvTime.text.toString() in times)
        val dates = listOf(before, Date()).map {
            // Day.month.year, then the English weekday in capitals with Tuesday written TUES, so a
            // Monday ends in MON and a Tuesday in TUES.
            SimpleDateFormat("d.M.yyyy").format(it) + " " + SimpleDateFormat("EEE", Locale.US).format(it).uppercase().replace("TUE", "TUES")
        }
        assertTrue(face.tvDate.text.toString() in dates)

        // A level of 21 on a scale of 50 is 42 percent, which the face shows as "42%".
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50))
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val steps = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), floatArrayOf(1234f)).build()
        shadowOf(sensors).sendSensorEventToListeners(steps)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("42%", face.tvBattery.text.toString())
        assertEquals("1234", face.tvSteps.text.toString())

        // The per-second timer keeps ticking while visible and interactive, and stops in ambient mode.
        val timer = WatchfacePubg.Engine::class.java.getDeclaredField("updateTimeHandler").apply { isAccessible = true }.get(engine) as Handler
        // After 2 s of looper time the handler has scheduled itself again, so a message is still
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(timer.hasMessages(face.MSG_UPDATE_TIME))

        engine.onCommand(CanvasWatchFaceService.COMMAND_AMBIENT_MODE, 0, 0, 0,
                Bundle().apply { putBoolean(CanvasWatchFaceService.EXTRA_AMBIENT, true) }, false)
        assertEquals(View.VISIBLE, face.rlAmbientLayout.visibility)
        assertNotNull(face.ivBackgroundAmbient.drawable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(timer.hasMessages(face.MSG_UPDATE_TIME))
    }

    @Test
    fun timeZoneChangeAndMinuteTickUpdateTheTime() {
        val (face, engine) = watchFace()
        // 19800000 ms is 5 h 30 min, the offset of Asia/Kolkata. If the host is already on that
        // offset, UTC is chosen so the broadcast always moves the clock.
        val zone = if (TimeZone.getDefault().rawOffset == 19800000) "UTC" else "Asia/Kolkata"
        val format = SimpleDateFormat("h:mm a").apply { timeZone = TimeZone.getTimeZone(zone) }
        val before = format.format(Date())
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra(Intent.EXTRA_TIMEZONE, zone))
        shadowOf(Looper.getMainLooper()).idle()
        // Either minute is accepted, in case one ended between the two reads.
        assertTrue(face.tvTime.text.toString() in listOf(before, format.format(Date())))

        // A minute tick dims the time to half alpha, and the fade back to full runs on the main
        // looper within 600 ms.
        engine.onTimeTick()
        assertEquals(0.5f, face.tvTime.alpha, 0.01f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1.0f, face.tvTime.alpha, 0.01f)
    }
}
