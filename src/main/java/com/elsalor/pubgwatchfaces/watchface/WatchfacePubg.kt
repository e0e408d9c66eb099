/*
 * Renders a Wear OS watch face by inflating an ordinary view layout, sizing it to the display and
 * drawing that view tree onto the watch face canvas on every frame. The Engine fills the time,
 * date, battery and step text views, and keeps them current through broadcast receivers and a
 * sensor listener while the face is visible. A Handler callback redraws once per second while
 * interactive. Minute ticks and time zone changes refresh the text and run a 500 ms alpha
 * animation. New backgrounds arrive as EventBus events, and the ambient background is picked at
 * random from a resource array. Engine.onCreate must run before any other callback, because it
 * assigns the lateinit views that every receiver and listener here uses.
 */
package com.elsalor.pubgwatchfaces.watchface

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Handler
import android.os.Message
import android.support.wearable.watchface.CanvasWatchFaceService
import android.support.wearable.watchface.WatchFaceStyle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.elsalor.pubgwatchfaces.R
import com.elsalor.pubgwatchfaces.model.WatchfaceUpdatedEventBG

import de.greenrobot.event.EventBus

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

class WatchfacePubg : CanvasWatchFaceService() {

    /**
     * Holds the bitmap from the latest WatchfaceUpdatedEventBG. It is recycled when replaced, so
     * the engine treats it as its own.
     */
    private var selectedBG: Bitmap? = null
    /**
     * The only message code UpdateTimeHandler accepts. removeMessages on this code keeps at most
     * one tick pending.
     */
    internal val MSG_UPDATE_TIME = 1
    var handler: Handler? = null
    /**
     * Recomputed on every updateDigits call. month is 1-based.
     */
    private var date: Int = 0
    private var month: Int = 0
    private var year: Int = 0
    /**
     * These views belong to the service, not the engine, and are assigned in Engine.onCreate. The
     * inner receiver and listener classes also write to them, so any access before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvTime: TextView
    lateinit var tvDate: TextView
    lateinit var tvDateAmbient: TextView
    lateinit var tvTimeAmbient: TextView
    lateinit var rlMainLayout: RelativeLayout
    lateinit var rlAmbientLayout: RelativeLayout
    lateinit var ivBackground: ImageView
    lateinit var ivBackgroundAmbient: ImageView
    lateinit var tvBattery: TextView
    lateinit var tvSteps: TextView
    /**
     * Assigned in registerStepSensors each time the face becomes visible. unregisterStepSensors
     * depends on that assignment having already happened.
     */
    lateinit var mSensorManager: SensorManager


    /**
     * Each engine writes the service-level views in its own onCreate, so a later engine replaces
     * the views an earlier one set.
     */
    override fun onCreateEngine(): Engine = Engine()

    inner class Engine : CanvasWatchFaceService.Engine(), SensorEventListener {
        // Runs from 0.5 to 1.0 over the 500 ms set in onCreate. updateDigits starts it only for
        // negative regenDigit calls.
        private val outAnimator: ValueAnimator = ValueAnimator.ofFloat(0.5f, 1.0f)
        private val mPowerConnectionReceiver: BroadcastReceiver = PowerConnectionReceiver(this)
        private var layoutPubgWatchfaces: View? = null;
        private val updateTimeHandler: Handler
        // Read by updateDigits, when regenDigit is negative, to choose the first digit index.
        private var minutes: Int = 0
        private var hours: Int = 0
        private var seconds: Int = 0
        private val timeZoneReceiver: BroadcastReceiver
        // Guards against registering or unregistering twice, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        private var isZoneReceiverRegistered: Boolean = false
        // Inclusive range of digit indices from 0 to 5, set on each updateDigits call.
        var firstDigit: Int = 0
        var lastDigit: Int = 0

        init {
            // Handler(Callback) binds to the Looper of the thread that constructs the engine, so
            // ticks run on that thread.
            updateTimeHandler = Handler(UpdateTimeHandler(this))

            timeZoneReceiver = TimeZoneReceiver(this)

        }

        override fun onSensorChanged(event: SensorEvent?) {
            // The non-null assertion throws if the framework passes null. Step detector events
            // also arrive here, but this type check skips them.
            if (event!!.sensor.type == Sensor.TYPE_STEP_COUNTER) {
                // The step counter reports a float total, shown as a whole number, so 1234.0
                // becomes "1234".
                tvSteps.setText("" + event.values[0].toInt())
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }

        private fun registerStepSensors() {
            // Called on every transition to visible, and unregisterStepSensors removes both
            // registrations again when the face is hidden.
            mSensorManager = baseContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            mSensorManager.registerListener(
                this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                SensorManager.SENSOR_DELAY_NORMAL
            )
            mSensorManager.registerListener(
                this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR),
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }

        private fun unregisterStepSensors() {
            // Removing the listener without naming a sensor drops the step counter and step
            // detector registrations together.
            mSensorManager.unregisterListener(this)
        }


        private fun registerBattery() {

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
            // as soon as it registers and the battery text fills at once.
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            registerReceiver(mPowerConnectionReceiver, ifilter)

        }

        private fun unregisterBattery() {

            // No guard here. It is only valid after registerBattery, which onVisibilityChanged
            // always calls first when visible.
            unregisterReceiver(mPowerConnectionReceiver)

        }

        override fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {
            // Tap events reach this method because onApplyWindowInsets sets
            // setAcceptsTapEvents(true). Tap types not listed here go to the base class.
            when (tapType) {
                TAP_TYPE_TOUCH -> {
                }
                TAP_TYPE_TOUCH_CANCEL -> {
                }
                TAP_TYPE_TAP -> {

                }

                else -> super.onTapCommand(tapType, x, y, eventTime)
            }
        }

        // region Lifecycle
        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            // The EventBus version imported here delivers events to methods named onEvent. This
            // registration is matched by unregister in onDestroy.
            EventBus.getDefault().register(this);
            val typeFace: Typeface = Typeface.createFromAsset(baseContext.assets, "HeadlinerNo.ttf")
            // Inflated with no parent, so the system never lays this view out. onApplyWindowInsets
            // measures and lays it out by hand, and onDraw paints it.
            layoutPubgWatchfaces = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.watchface_pubg, null)
            tvTime = layoutPubgWatchfaces!!.findViewById<TextView>(R.id.tvTime)
            ivBackground = layoutPubgWatchfaces!!.findViewById<ImageView>(R.id.ivBackground)
            ivBackgroundAmbient = layoutPubgWatchfaces!!.findViewById<ImageView>(R.id.ivBackgroundAmbient)
            tvDate = layoutPubgWatchfaces!!.findViewById<TextView>(R.id.tvDate)
            tvTimeAmbient = layoutPubgWatchfaces!!.findViewById<TextView>(R.id.tvTimeAmbient)
            tvDateAmbient = layoutPubgWatchfaces!!.findViewById<TextView>(R.id.tvDateAmbient)
            rlMainLayout = layoutPubgWatchfaces!!.findViewById<RelativeLayout>(R.id.rlMainLayout)
            rlAmbientLayout = layoutPubgWatchfaces!!.findViewById<RelativeLayout>(R.id.rlAmbientLayout)
            tvBattery = layoutPubgWatchfaces!!.findViewById<TextView>(R.id.tvBattery)
            tvSteps = layoutPubgWatchfaces!!.findViewById<TextView>(R.id.tvSteps)
            tvTime.setTypeface(typeFace)
            tvDate.setTypeface(typeFace)
            tvTimeAmbient.setTypeface(typeFace)
            tvDateAmbient.setTypeface(typeFace)
            tvBattery.setTypeface(typeFace)
            tvSteps.setTypeface(typeFace)

            outAnimator.duration = 500
            // The update listener fades both time views, and the end listener calls setDigits when
            // the 500 ms run finishes.
            outAnimator.addUpdateListener(OutAnimatorUpdateListener(this))

            outAnimator.addListener(OutAnimatorListener(this))

            handler = Handler()
        }

        fun onEvent(event: WatchfaceUpdatedEventBG) {
            Log.v("CALLED_BG", ">>")
            // Recycles the previous bitmap to release its memory before adopting the new one from
            // the event.
            if (selectedBG != null) {
                selectedBG!!.recycle()
                selectedBG = null
            }
            selectedBG = event.bitmap
            ivBackground.setImageBitmap(selectedBG)

            // Requests onDraw so the new background appears without waiting for the next tick.
            invalidate()


        }

        override fun onDestroy() {
            EventBus.getDefault().unregister(this);
            // Drops any pending tick so UpdateTimeHandler does not invalidate a destroyed engine.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            super.onDestroy()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)

            // On show, regenDigit 0 refreshes the text at once with no animation and registers
            // every source. On hide, every source is unregistered so nothing updates the views
            // while the face is off screen.
            if (visible) {
                updateDigits(0)
                registerZoneReceiver()
                registerStepSensors()
                registerBattery()
            } else {
                unregisterZoneReceiver()
                unregisterStepSensors()
                unregisterBattery()
            }

            // Restarts ticking. UpdateTimeHandler redraws once for that message but schedules no
            // further ticks while the face is hidden.
            updateTimer()
        }
        // region Time

        private fun registerZoneReceiver() {
            if (isZoneReceiverRegistered) {
                return
            }

            isZoneReceiverRegistered = true
            val filter = IntentFilter(Intent.ACTION_TIMEZONE_CHANGED)
            registerReceiver(timeZoneReceiver, filter)

        }

        private fun unregisterZoneReceiver() {
            if (isZoneReceiverRegistered.not()) {
                return
            }

            unregisterReceiver(timeZoneReceiver)
            isZoneReceiverRegistered = false;
        }

        override fun onApplyWindowInsets(insets: WindowInsets) {
            super.onApplyWindowInsets(insets)


            // Round screens centre the status bar, and other screens pin it to the top-start
            // corner.
            val barGravity = if (insets.isRound) Gravity.CENTER else Gravity.TOP or Gravity.START
            setWatchFaceStyle(WatchFaceStyle.Builder(this@WatchfacePubg)
                    .setStatusBarGravity(barGravity)
                    .setAcceptsTapEvents(true)
                    .setAccentColor(Color.argb(255, 82, 108, 254))
                    .build())


            //display dimen
            val size = Point()
            val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // EXACTLY specs force the layout to the full display size, so a 454 by 454 display
            // gives a 454 by 454 view tree placed at the origin.
            windowManager.defaultDisplay.getSize(size)
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.EXACTLY)

            layoutPubgWatchfaces!!.measure(widthMeasureSpec, heightMeasureSpec)
            layoutPubgWatchfaces!!.layout(0, 0,
                    layoutPubgWatchfaces!!.measuredWidth, layoutPubgWatchfaces!!.measuredHeight)

        }


        override fun onTimeTick() {
            super.onTimeTick()

            // A value of -1 selects the animated path in updateDigits. TimeZoneReceiver also
            // reaches updateDigits through this method.
            updateDigits(-1)

        }


        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)

            // Only the ambient layout's visibility changes here. Leaving ambient refreshes the
            // text with regenDigit 4.
            if (inAmbientMode) {
                rlAmbientLayout.setVisibility(View.VISIBLE)
            } else {
                rlAmbientLayout.setVisibility(View.INVISIBLE)
                updateDigits(4)
            }
            // pick a random ambient background
            var typedArray: TypedArray = getResources().obtainTypedArray(R.array.apptour)
            var random: Random = Random()
            // nextInt returns an index from 0 up to length minus one, so an array of 5 entries
            // gives 0 to 4. A background is drawn again on every mode change.
            var rawPosition: Int = random.nextInt(typedArray.length())
            ivBackgroundAmbient.setImageResource(typedArray.getResourceId(rawPosition, 0))
            // The TypedArray must be recycled after use so its storage can be reused.
            typedArray.recycle()


            invalidate()
            // In ambient mode the handler redraws once and stops. Back in interactive mode, the
            // per-second chain resumes.
            updateTimer()
        }

        override fun onDraw(canvas: Canvas?, bounds: Rect?) {
            // Paints the view tree laid out in onApplyWindowInsets, including the current animated
            // alpha on the time views. The bounds argument is not used.
            layoutPubgWatchfaces!!.draw(canvas)

        }

        // region Timer
        fun updateTimer() {
            // Removing the pending message first keeps a single tick chain alive.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            val timeMs = System.currentTimeMillis()
            // Aligns the tick to the next whole second. At 12,345,678 ms the remainder is 678, so
            // the delay is 322 ms, and an exact second gives a full 1000 ms.
            val delayMs = 1000 - timeMs % 1000
            updateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs)
        }

        private fun getTimeNow(): String {
            // Stays empty if formatting throws.
            var timeNow: String = ""

            try {
                val date = Date()
                // The formatters are built on every call and take the current default time zone,
                // so a zone set by TimeZoneReceiver shows up on the next call.
                val sdfHour12: DateFormat = SimpleDateFormat("h", Locale.getDefault())
                val sdfMinutes: DateFormat = SimpleDateFormat("mm", Locale.getDefault())
                val sdfAM_PM: DateFormat = SimpleDateFormat("a", Locale.getDefault())

                // In an English locale, 9:05 PM becomes "9__05__PM".
                timeNow = sdfHour12.format(date) + "__" + sdfMinutes.format(date) + "__" + sdfAM_PM.format(date)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return timeNow
        }

        @SuppressLint("SetTextI18n")
        protected fun updateDigits(regenDigit: Int) {
            var digitList: String = getTimeNow()
            // Splitting that string gives "9:05 PM". The ambient time view gets the same text
            // below.
            tvTime.setText("" + digitList.split("__")[0].trim() + ":" + digitList.split("__")[1].trim() + " " + digitList.split("__")[2].trim())

            val calendar = Calendar.getInstance()
            date = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH is 0-based, so March, which is 2, becomes 3.
            month = (calendar.get(Calendar.MONTH)) + 1
            year = calendar.get(Calendar.YEAR)


            // Day and month are not zero-padded, and returnMyDay appends the weekday label.
            tvDate.setText("" + date + "." + month + "." + year + " " + returnMyDay(calendar.get(Calendar.DAY_OF_WEEK)))

            //Ambient**********
            tvTimeAmbient.setText("" + digitList.split("__")[0].trim() + ":" + digitList.split("__")[1].trim() + " " + digitList.split("__")[2].trim())
            tvDateAmbient.setText("" + date + "." + month + "." + year + " " + returnMyDay(calendar.get(Calendar.DAY_OF_WEEK)))


            var startDigit: Int = regenDigit

            // Tracing: seconds 30 gives 4, seconds 0 with minutes 15 gives 3, and all zero with
            // hours 0 gives 0.
            if (startDigit < 0) {
                if (seconds > 0) {
                    startDigit = if (0 == (seconds % 10)) 4 else 5
                } else if (minutes > 0) {
                    startDigit = if (0 == (minutes % 10)) 2 else 3
                } else startDigit = if (0 != (hours % 10)) 1 else 0
            }

            firstDigit = startDigit
            // Ambient mode ends the range at 3. Interactive mode ends at 5 for a nonzero
            // regenDigit and at 4 for 0.
            lastDigit = if (isInAmbientMode()) 3 else if (regenDigit != 0) 5 else 4

            // Negative calls defer setDigits until OutAnimatorListener sees the animation end.
            // Other calls apply it at once.
            if (regenDigit < 0) {
                for (i in firstDigit..lastDigit) {
                    if (i != lastDigit) {

                    }
                }

                outAnimator.start()
            } else {
                setDigits()
                for (i in firstDigit..lastDigit) {
                    if (i != lastDigit) {

                    }
                }
            }
        }

        fun setDigits() {

        }


        fun returnMyDay(number: Int): String {


            var mydate: String = ""
            // Uses Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday. Any other
            // value returns an empty string.
            when (number) {
                1 -> mydate = "SUN"
                2 -> mydate = "MON"
                3 -> mydate = "TUES"
                4 -> mydate = "WED"
                5 -> mydate = "THU"
                6 -> mydate = "FRI"
                7 -> mydate = "SAT"
            }


            return mydate
        }

    }

    /**
     * The Handler callback of the per-second timer: redraws and, while the face is visible and not
     * ambient, schedules the next tick.
     */
    inner class UpdateTimeHandler(private val engine: Engine) : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // Returning false hands unknown codes back to the Handler. Returning true below marks
            // the tick as consumed.
            if (msg.what != MSG_UPDATE_TIME) {
                return false
            }
            engine.invalidate()
            if (engine.isVisible && !engine.isInAmbientMode()) {
                engine.updateTimer()
            }
            return true
        }
    }

    /**
     * Switches the default zone to the new one and refreshes the digits, so the face shows its time.
     */
    inner class TimeZoneReceiver(private val engine: Engine) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val zone = intent.getStringExtra(Intent.EXTRA_TIMEZONE)
            // A missing extra passes null, which resets the default to the system zone.
            TimeZone.setDefault(if (zone != null) TimeZone.getTimeZone(zone) else null)
            // Goes through updateDigits(-1), so the new zone shows at once, with the fade.
            engine.onTimeTick()
        }
    }

    /**
     * Shows the battery level in percent from ACTION_BATTERY_CHANGED.
     */
    inner class PowerConnectionReceiver(private val engine: Engine) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing level defaults to -1 and fails the check below, so the text keeps its last
            // value.
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            if (level >= 0 && scale > 0) {
                // Integer division truncates, so level 45 of scale 100 gives "45%", and level 3 of
                // scale 4 gives "75%".
                tvBattery.text = "${level * 100 / scale}%"
                engine.invalidate()
            }
        }
    }

    /**
     * Fades the time in along the animator's 0.5 to 1.0.
     */
    inner class OutAnimatorUpdateListener(private val engine: Engine) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Both time views share the same alpha and end fully opaque at 1.0.
            val alpha = animation.animatedValue as Float
            tvTime.alpha = alpha
            tvTimeAmbient.alpha = alpha
            engine.invalidate()
        }
    }

    /**
     * At the end of the minute-tick animation, sets the digits and redraws.
     */
    inner class OutAnimatorListener(private val engine: Engine) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            engine.setDigits()
            engine.invalidate()
        }
    }
}
