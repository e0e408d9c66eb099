/*
 * Stores the Application instance when the app starts, so tracker() can later build one Analytics
 * tracker on first use and return that same tracker to every caller.
 */
package com.elsalor.pubgwatchfaces

import android.app.Application
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

/**
 * The application: it keeps the one Google Analytics tracker that the screens send their hits through.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private var instance: App? = null
        private var mTracker: Tracker? = null

        /**
         * Created on first use, with the tracking id of R.string.ga_tracking_id.
         */
        @Synchronized
        fun tracker(): Tracker? {
            // Returns null if called before onCreate has set the instance, and tries again on the
            // next call. @Synchronized stops two threads from each creating a tracker.
            if (mTracker == null && instance != null) {
                mTracker = GoogleAnalytics.getInstance(instance).newTracker(instance!!.getString(R.string.ga_tracking_id))
            }
            return mTracker
        }
    }
}
