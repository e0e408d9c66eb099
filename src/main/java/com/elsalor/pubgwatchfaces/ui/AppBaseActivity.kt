/*
 * A base activity for the app's screens that bundles the shared helpers: analytics logging, a
 * counted interstitial ad, a RecyclerView layout animation and a share intent. onCreate sets up
 * the Firebase wrapper and the ad-count preferences, and displayInterstitial and the
 * screen-logging helpers depend on both. Subclasses must therefore call super.onCreate before
 * using them. The interstitial is created only when loadinterstitialAdFB runs and is shown as soon
 * as it loads, which is why onDestroy checks whether it exists. attachBaseContext wraps the
 * context with Calligraphy so that custom fonts apply to inflated views.
 */
package com.elsalor.pubgwatchfaces.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.annotation.Size
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.animation.AnimationUtils
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.elsalor.pubgwatchfaces.App
import com.elsalor.pubgwatchfaces.DeviceUuidFactory
import com.elsalor.pubgwatchfaces.R
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.firebase.analytics.FirebaseAnalytics
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

open class AppBaseActivity : AppCompatActivity() {
    lateinit var mInterstitialAdView: InterstitialAd
    lateinit var mFirebaseAnalytics: FirebaseAnalyticsUtils
    lateinit var mSharedPreferences: SharedPreferences
    /**
     * Holds the last computed count, but displayInterstitial reloads it from preferences on every
     * call, so the stored value is the one that counts.
     */
    var counter = 0

    /**
     * Thin wrapper over FirebaseAnalytics, and getInstance builds a new wrapper on each call.
     */
    class FirebaseAnalyticsUtils(context: Context) {
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

        companion object {
            fun getInstance(context: Context): FirebaseAnalyticsUtils {
                return FirebaseAnalyticsUtils(context)
            }
        }

        fun logEvent(@Size(min = 1, max = 32) name: String, params: Bundle) {
            mFirebaseAnalytics.logEvent(name, params)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mFirebaseAnalytics = FirebaseAnalyticsUtils.getInstance(this)
        mSharedPreferences = getSharedPreferences(getString(R.string.shared_pref_ad), Context.MODE_PRIVATE)
    }

    override fun onDestroy() {
        // The lateinit ad is only assigned once an ad has been requested, and reading it before
        // that would throw UninitializedPropertyAccessException.
        if (::mInterstitialAdView.isInitialized) {
            mInterstitialAdView.destroy()
        }
        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Throws NullPointerException if the RecyclerView has no adapter yet. The data-set change
     * forces a fresh layout pass so the scheduled animation plays on the current items.
     */
    fun runLayoutAnimation(recyclerView: RecyclerView) {
        val context = recyclerView.context
        val controller = AnimationUtils.loadLayoutAnimation(context, R.anim.recycler_anim)

        recyclerView.layoutAnimation = controller
        recyclerView.adapter!!.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }


    // Shows an interstitial on every third call, keeping the count in shared preferences
    protected fun displayInterstitial() {
        // Worked example: a stored value of 2 becomes 3, so an ad is loaded and the count resets
        // to 0; a stored 0 becomes 1 and is saved.
        counter = mSharedPreferences.getInt(getString(R.string.shared_pref_key), 0)
        counter++
        if (counter == 3) {
            loadinterstitialAdFB()
            val editor = mSharedPreferences.edit()
            editor.putInt(getString(R.string.shared_pref_key), 0)
            editor.apply()
        } else {
            val editor = mSharedPreferences.edit()
            editor.putInt(getString(R.string.shared_pref_key), counter)
            editor.apply()
        }
    }

    fun loadinterstitialAdFB() {

        // Each call builds a new ad object and reassigns the field, and the listener shows the ad
        // as soon as it loads. Errors are ignored, so a failed load simply shows nothing.
        mInterstitialAdView = InterstitialAd(this, getString(R.string.facebook_interstialid))
        mInterstitialAdView.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {

            }

            override fun onInterstitialDismissed(ad: Ad) {

            }

            override fun onError(ad: Ad, adError: AdError) {

            }

            override fun onAdLoaded(ad: Ad) {
                mInterstitialAdView.show()
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }
        })
        mInterstitialAdView.loadAd()
    }

    /**
     * Sets the screen name on the tracker before sending so the screen-view hit carries it. Custom
     * dimension 1 holds the device UUID, and dispatchLocalHits pushes queued hits right away.
     * Throws if App.tracker() returns null.
     */
    fun firebaseAnalyst(aName: String) {
        mFirebaseAnalytics.mFirebaseAnalytics.setCurrentScreen(this, aName, null)
        val mTracker = App.tracker()
        mTracker!!.setScreenName(aName)

        val mDeviceId: String = DeviceUuidFactory(this).deviceUuid.toString()

        App.tracker()!!.send(HitBuilders.ScreenViewBuilder().setCustomDimension(1, mDeviceId).build())
        GoogleAnalytics.getInstance(this).dispatchLocalHits()
    }

    fun firebaseAnalystEvent(aName: String) {
        // The category is fixed and the action is the name prefixed with "=", so "x" is sent as
        // "=x".
        App.tracker()!!.send(HitBuilders.EventBuilder()
                .setCategory("PubgSelection")
                .setAction("=$aName")
                .setLabel("")
                .build())
        GoogleAnalytics.getInstance(this).dispatchLocalHits()

    }

    /**
     * The text is the download message, a space, the store prefix, this package name and two
     * newlines. Any exception is swallowed, so a failure leaves the user with no feedback.
     */
    fun shareApp() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            var shareMessage = getString(R.string.message_download_and_share) + " "
            shareMessage = shareMessage + getString(R.string.message_play_store_prefix) + packageName + " \n\n"
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(Intent.createChooser(intent, "choose one"))
        } catch (e: Exception) {
        }

    }
}
