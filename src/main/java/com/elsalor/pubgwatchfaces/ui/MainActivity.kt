/*
 * Shows a two-column grid of watch faces loaded from a remote API and sends a chosen bitmap to
 * connected wearables through the Wearable data layer. onCreate wires the views, then loadData
 * checks connectivity and requestAvatarData fills a TypeAdapter from a background subscription.
 * onPause drops an unfinished request, and onResume restarts it and checks Firebase Remote Config
 * for a forced update. A send goes through a Bluetooth check, then SendTask counts connected nodes
 * off the main thread, then sendPhoto writes one urgent data item whose completion shows a toast.
 * A banner ad, a rate/share popup menu and a single reusable custom toast complete the screen.
 */
package com.elsalor.pubgwatchfaces.ui

import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.elsalor.pubgwatchfaces.CustomToast
import com.elsalor.pubgwatchfaces.ModelResponse.Response
import com.elsalor.pubgwatchfaces.R
import com.elsalor.pubgwatchfaces.adapter.TypeAdapter
import com.elsalor.pubgwatchfaces.network.AvatarApiService
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.polyak.iconswitch.IconSwitch

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.concurrent.ExecutionException

class MainActivity : AppBaseActivity(), PopupMenu.OnMenuItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    //region Variables Declaration..

    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * The service is built on the first request, not when the activity is created.
     */
    private val avatarApiService by lazy {
        AvatarApiService.create()
    }
    /**
     * These views are null until onCreate assigns them, so every later use with !! depends on
     * onCreate having run first.
     */
    private var mMainLlProgressCircular: LinearLayout? = null
    private var mMainLlTryAgain: LinearLayout? = null
    private var mMainTypeAdapter: TypeAdapter? = null
    /**
     * Built on the first tap of the option icon and reused for every later tap.
     */
    private var mMainPopup: PopupMenu? = null
    /**
     * Holds the current list subscription so onPause can dispose it and onResume can see whether
     * it was cut off.
     */
    private var disposable: Disposable? = null
    /**
     * At most one toast is tracked; showToast cancels it before showing the next.
     */
    private var mToast: CustomToast? = null
    private var mAdView: AdView? = null
    private var resList: Response? = null
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    private var tvOurApps: ImageView? = null

    companion object {

        // Update Data Item  values
        private var IMAGE_KEY = "photo"
        /**
         * A fresh timestamp goes into every data item, so sending the same image twice still
         * changes the item's contents.
         */
        private var TIME_KEY = "time"
        private var IMAGE_PATH = "/image"


        /**
         * PNG is lossless, so the quality value 100 has no effect; use closes the stream after its
         * bytes are copied into the Asset.
         */
        private fun toAsset(icon: Bitmap): Asset {
            ByteArrayOutputStream().use { byteStream ->
                icon.compress(Bitmap.CompressFormat.PNG, 100, byteStream)
                return Asset.createFromBytes(byteStream.toByteArray())
            }
        }

    }
    //endregion

    //region Load Data Method
    /*
      @dataLoader Method for Loading Data from Api
     */
    private fun requestAvatarData() {
        // Hides the error panel so that a retry starts from the progress state that loadData
        // already showed.
        mMainLlTryAgain!!.visibility = View.GONE
        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // views can be touched directly. The Disposable is kept so onPause can drop a request that
        // is still running, and onResume starts it again.
        disposable = avatarApiService.getAvatarData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            mMainLlProgressCircular!!.visibility = View.GONE
                            resList = result
                            // Each successful load builds a new two-column layout manager and a
                            // new adapter over result.data, replacing whatever the list showed
                            // before.
                            val mLayoutManger = GridLayoutManager(applicationContext, 2)
                            val rvDisplayWatches = findViewById<RecyclerView>(R.id.aMain_rvDisplayWatches)
                            rvDisplayWatches.setHasFixedSize(true)
                            rvDisplayWatches.layoutManager = mLayoutManger
                            mMainTypeAdapter = TypeAdapter(this@MainActivity, result.data)
                            rvDisplayWatches.adapter = mMainTypeAdapter
                            runLayoutAnimation(rvDisplayWatches)
                        },
                        {
                            // On any error the progress is swapped for the try-again panel, whose
                            // click listener calls loadData again.
                            mMainLlProgressCircular!!.visibility = View.GONE
                            mMainLlTryAgain!!.visibility = View.VISIBLE
                        }
                )
    }

    /**
     * Progress is made visible before the check, so the offline branch has to hide it again. When
     * there is no connection, no request is made, the try-again panel shows and a toast explains
     * why.
     */
    private fun loadData() {
        mMainLlProgressCircular!!.visibility = View.VISIBLE
        if (isNetworkAvailable()) {
            requestAvatarData()
        } else {
            mMainLlTryAgain!!.visibility = View.VISIBLE
            mMainLlProgressCircular!!.visibility = View.GONE
            showToast(this@MainActivity.resources.getString(R.string.no_internet), this@MainActivity)

        }
    }

    /**
     * Returns false when the system service is not a ConnectivityManager or there is no active
     * network; otherwise it returns that network's connected state.
     */
    private fun isNetworkAvailable(): Boolean {
        val systemService = this@MainActivity.getSystemService(Context.CONNECTIVITY_SERVICE)
        var isConnected = false
        if (systemService is ConnectivityManager) {
            val activeNetworkInfo = systemService.activeNetworkInfo
            if (activeNetworkInfo != null) {
                isConnected = activeNetworkInfo.isConnected
            }
        }
        return isConnected
    }
    //endregion

    //region Override Method
    override fun onPause() {
        super.onPause()
        // Disposing leaves disposable non-null and marked disposed, which is what onResume tests
        // for.
        if (disposable != null)
            disposable?.dispose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<TextView>(R.id.aMain_tvTitleToolbar).setText(R.string.app_name)
        mMainLlProgressCircular = findViewById(R.id.aMain_llProgressCircular)
        mMainLlTryAgain = findViewById(R.id.aMain_llTryAgain)
        tvOurApps = findViewById(R.id.tvOurApps)

        // Only built here; connect happens in onStart, so the client is live only between onStart
        // and onStop.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()


        loadData()
        firebaseAnalyst("HomePage")


        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val mIconSwitch = findViewById<IconSwitch>(R.id.aMain_iconSwitch)
        // RIGHT passes false to the adapter and any other position passes true. Before the first
        // successful load there is no adapter, so the toggle does nothing.
        mIconSwitch.setCheckedChangeListener { current ->
            if (mMainTypeAdapter != null) {
                if (current == IconSwitch.Checked.RIGHT) {
                    mMainTypeAdapter!!.update(false)
                } else {
                    mMainTypeAdapter!!.update(true)
                }
            }

        }
        findViewById<View>(R.id.aMain_ivOption).setOnClickListener { view ->
            if (mMainPopup == null) {
                mMainPopup = PopupMenu(ContextThemeWrapper(this@MainActivity, R.style.PopupMenu), view)
                mMainPopup!!.setOnMenuItemClickListener(this@MainActivity)
                mMainPopup!!.inflate(R.menu.menu_filter_selection)
            }
            mMainPopup!!.show()
        }
        // Tapping the try-again panel repeats the same connectivity check and request.
        mMainLlTryAgain!!.setOnClickListener {
            loadData()
        }

        tvOurApps!!.setOnClickListener {
            startActivity(Intent(this@MainActivity, OurAppsActivity::class.java))

        }

        // Runs on every onCreate, so a recreated activity makes a new banner and a new
        // interstitial request.
        loadAd()
        displayInterstitial()
    }

    override fun onStart() {
        super.onStart()
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.connect()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.disconnect()
        }
    }

    /**
     * The node lookup blocks with Tasks.await, which must not run on the main thread, so it
     * happens in doInBackground. The result is read in onPostExecute, back on the UI thread.
     */
    inner class SendTask(private val asset: Asset) : AsyncTask<Void, Void, Boolean>() {
        private var cnt = 0

        override fun doInBackground(vararg args: Void): Boolean? {
            val nodes = getAllNodes()
            if (nodes.isEmpty()) {
                return false
            } else {
                for (node in nodes) {
                    // cnt ends up equal to the number of node ids. With two watches cnt is 2, yet
                    // sendPhoto still runs once, because one data item reaches every node.
                    cnt++
                }
            }
            return true
        }

        override fun onPostExecute(flag: Boolean?) {
            super.onPostExecute(flag)
            if (cnt > 0)
                sendPhoto(asset)
            else
                showToast(this@MainActivity.resources.getString(R.string.message_wear_not_connected), this@MainActivity)

        }
    }

    /**
     * Returns the ids of the connected nodes as a set. If the await fails or is interrupted, the
     * error is printed and the empty set is returned, so SendTask reports that no wearable is
     * connected.
     */
    fun getAllNodes(): Collection<String> {
        val results = HashSet<String>()
        val nodeClient = Wearable.getNodeClient(applicationContext)

        // Use a Task to get all Nodes (devices) to which this phone is connected
        val nodeListTask = nodeClient.connectedNodes
        try {
            // Block on a task and get the result synchronously
            val nodes = Tasks.await(nodeListTask)
            for (node in nodes) {
                results.add(node.id)
            }
        } catch (exception: ExecutionException) {
            exception.printStackTrace()
        } catch (exception: InterruptedException) {
            exception.printStackTrace()
        }

        return results
    }

    fun onPeerConnected(node: Node) {
    }

    fun onPeerDisconnected(node: Node) {
    }

    override fun onDestroy() {
        // The banner is destroyed before super.onDestroy.
        if (mAdView != null) {
            mAdView?.destroy()
        }
        super.onDestroy()
    }

    private fun loadAd() {
        // The banner is built in code with the id from resources and added to the container before
        // it loads. Every listener callback is left empty, so load errors are ignored.
        mAdView = AdView(this@MainActivity, resources.getString(R.string.facebook_bannerid), AdSize.BANNER_HEIGHT_50)
        val adContainer = findViewById<LinearLayout>(R.id.aMain_bannerContainer)
        adContainer.addView(mAdView)
        mAdView?.setAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        })
        mAdView?.loadAd()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes one data item at IMAGE_PATH that holds the asset and the current time. setUrgent asks
     * for immediate delivery instead of batched sync.
     */
    private fun sendPhoto(asset: Asset) {

        val putDataMapRequest = PutDataMapRequest.create(IMAGE_PATH)

        putDataMapRequest.getDataMap().putAsset(IMAGE_KEY, asset)
        putDataMapRequest.getDataMap().putLong(TIME_KEY, Date().time)
        val request = putDataMapRequest.asPutDataRequest()
        request.setUrgent()

        val dataItemTask = Wearable.getDataClient(this)
                .putDataItem(request)

        dataItemTask.addOnCompleteListener(
                OnCompleteListener<DataItem> {
                    // The toast reads success from dataItemTask itself: the set-face message on
                    // success, the not-connected message on any failure.
                    showToast(if (dataItemTask.isSuccessful) getString(R.string.message_watchface_set) else getString(R.string.message_wear_not_connected), this@MainActivity)
                }
        )
    }

    /**
     * The bitmap is converted to an Asset only when Bluetooth is on; otherwise a toast asks the
     * user to turn it on and nothing is sent.
     */
    internal fun sendImage(icon: Bitmap) {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter!!.isEnabled) {
            SendTask(toAsset(icon)).execute()
        } else {
            showToast(this@MainActivity.resources.getString(R.string.on_bluetooth), this@MainActivity)

        }
    }
    //endregion

    //region Popup Click method
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Rate Us opens the store page and Share calls shareApp. Other items are only checked, and
        // the method returns false in every case.
        menuItem.setChecked(true)


        if (menuItem.getItemId() == R.id.actionRateUs) {
            rateUs()
        } else if (menuItem.getItemId() == R.id.actionShare) {
            shareApp()

        }
        return false
    }
    //endregion


    //region Firebase Remote Config Service Method
    override fun onResume() {
        super.onResume()
        // A list request that onPause dropped while the progress still showed is made again.
        if (disposable?.isDisposed == true && mMainLlProgressCircular!!.visibility == View.VISIBLE) {
            loadData()
        }
        checkRemoteConfig()

    }

    /**
     * Runs on every onResume. The cache expiration is chosen from the settings the instance
     * already holds, read before the new settings are applied: 0 when developer mode is on,
     * otherwise 3600 seconds.
     */
    fun checkRemoteConfig() {

        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        val cacheExpiration: Long = if (remoteConfig.info.configSettings.isDeveloperModeEnabled) {
            0
        } else {
            (60 * 60).toLong() // 1 hour in seconds
        }
        remoteConfig.setConfigSettings(configSettings)
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, OnCompleteListener<Void> { task ->
                    if (task.isSuccessful) {
                        // A dialog appears only when force_update is "true" and the parsed version
                        // differs from 11. For example, "12" shows the dialog and "11" does not.
                        // The fetched values are activated after this check.
                        if (remoteConfig.getString("force_update") == "true") {

                            var versioncode = Integer.parseInt(remoteConfig.getString("version"))
                            if (11 != versioncode) {
                                showDialog()
                            }
                        }
                        remoteConfig.activateFetched()
                    } else {
                        // A failed fetch only shows a plain toast, and no dialog appears.
                        Toast.makeText(this@MainActivity, "Fetch Failed ",
                                Toast.LENGTH_SHORT).show()

                    }
                })
    }

    /**
     * The dialog cannot be cancelled by the back button or by an outside tap. Update opens the
     * store page, and Cancel finishes the activity.
     */
    fun showDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(this@MainActivity.resources.getString(R.string.update_available))

        builder.setCancelable(false)
        builder.setMessage(this@MainActivity.resources.getString(R.string.please_update))
        builder.setPositiveButton("Update") { dialog, whichButton -> rateUs() }
        builder.setNegativeButton("Cancel") { dialog, whichButton -> finish() }
        builder.show()

    }

    /**
     * Opens the app's own store page, using the market scheme first.
     */
    fun rateUs() {

        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // Used when no app handles the market scheme; it opens the same page over the web
            // instead.
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * Cancelling the previous toast first means quick repeated messages replace each other instead
     * of queueing up.
     */
    fun showToast(aContent: String, aContext: Context) {
        if (mToast != null) {
            mToast!!.cancel()
            mToast = null
        }
        mToast = CustomToast(aContext)
        mToast!!.setCustomView(aContent)
        mToast!!.setDuration(Toast.LENGTH_SHORT)
        mToast!!.show()
    }

    /**
     * The data-layer calls in this activity use Wearable.getNodeClient and getDataClient, not this
     * client, so these callbacks are left empty.
     */
    override fun onConnected(p0: Bundle?) {
        // Now you can use the data layer API
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

}
//endregion
