/*
 * Shows a list of other apps downloaded as JSON from the URL string returned by
 * NativeCaller.getAllApps(). onCreate starts LoadOurAppsTask only when a network is connected;
 * otherwise it hides the spinner and shows a toast. The task shows the spinner, reads the response
 * on a background thread, then on the main thread checks that the result is JSON, removes this
 * app's own entry and passes the "data" array to OurAppsAdapter. Any non-JSON result, including
 * the text of a caught exception, is shown to the user as a toast. showToast keeps at most one
 * toast alive by cancelling the previous one.
 */
package com.elsalor.pubgwatchfaces.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.elsalor.pubgwatchfaces.CustomToast
import com.elsalor.pubgwatchfaces.NativeCaller
import com.elsalor.pubgwatchfaces.R
import com.elsalor.pubgwatchfaces.adapter.OurAppsAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class OurAppsActivity : AppBaseActivity() {
    private var toast: CustomToast? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_our_apps)
        if (verifyAvailableNetwork(this))
            LoadOurAppsTask(NativeCaller.getAllApps()).execute()
        else {
            val mProgressBar = findViewById<LinearLayout>(R.id.progress_circular_)
            mProgressBar.visibility = View.GONE
            showToast("No Internet Connection", this)
        }
    }

    /**
     * Declared inner so its callbacks can reach the activity's views and packageName, and the lint
     * annotation suppresses the leak warning this causes.
     */
    @SuppressLint("StaticFieldLeak")
    inner class LoadOurAppsTask internal constructor(internal var text: String) : AsyncTask<Void, Void, String>() {
        /**
         * Assigned in doInBackground.
         */
        lateinit var line: String

        protected override fun onPreExecute() {
            super.onPreExecute()
            val mProgressBar = findViewById<LinearLayout>(R.id.progress_circular_)
            mProgressBar.visibility = View.VISIBLE
            val mAppsList = findViewById<RecyclerView>(R.id.recyclerView)
            mAppsList.visibility = View.VISIBLE
        }

        /**
         * Reads only the first line of the body, so the JSON must arrive on one line. Connect and
         * read each time out after 10 seconds. On any exception, such as a timeout or an HTTP
         * error status raised by inputStream, the exception's text is returned instead of JSON,
         * and onPostExecute then shows it as a toast.
         */
        protected override fun doInBackground(vararg params: Void): String? {
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(text)
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.connectTimeout = 10000
                urlConnection.readTimeout = 10000
                urlConnection.doInput = true
                urlConnection.doOutput = false
                val inputStreamReader = InputStreamReader(urlConnection.inputStream)
                line = inputStreamReader.use { BufferedReader(it).readLine() }
                Log.e("RES", ">>>>" + line)
                return line

            } catch (exception: Exception) {
                return exception.toString()
            } finally {
                // Runs on both the success and the failure path, so the connection is always
                // released.
                urlConnection?.disconnect()
            }

        }

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            val mProgressBar = findViewById<LinearLayout>(R.id.progress_circular_)
            mProgressBar.visibility = View.GONE
            if (isJSONValid(result)) {
                val mLayoutManager = GridLayoutManager(this@OurAppsActivity.applicationContext, 1)
                val mAppsList = findViewById<RecyclerView>(R.id.recyclerView)
                mAppsList.visibility = View.VISIBLE
                mAppsList.setHasFixedSize(true)
                mAppsList.layoutManager = mLayoutManager
                // The result must be an object whose "data" key holds the array of apps.
                val mJsonObject = JSONObject(result)
                val mJsonArray = mJsonObject.getJSONArray("data")
                val count = mJsonArray.length()
                // Leave this app itself out of the listed apps
                if (count >= 0) {
                    var i = 0
                    while (i < count) {
                        // The store link is split on "=" and the part after the first "=" is
                        // compared with this package. For example, "...details?id=com.example"
                        // yields "com.example". Only the first match is removed.
                        if (mJsonArray.getJSONObject(i).getString("app_url").split("=")[1] == packageName) {
                            mJsonArray.remove(i)
                            break
                        }
                        i++
                    }
                }
                // The adapter receives the filtered array.
                mAppsList.adapter = OurAppsAdapter(this@OurAppsActivity, mJsonArray)
            } else showToast(result, this@OurAppsActivity)
        }
    }


    fun verifyAvailableNetwork(activity: AppCompatActivity): Boolean {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when there is no active network, which counts as offline here.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    fun showToast(aContent: String, aContext: Context) {
        // Cancelling the old toast stops toasts from queuing when messages arrive quickly.
        if (toast != null) {
            toast!!.cancel()
            toast = null
        }
        toast = CustomToast(aContext)
        toast!!.setCustomView(aContent)
        toast!!.setDuration(Toast.LENGTH_SHORT)
        toast!!.show()
    }


    /**
     * Returns true if the text parses as either a JSON object or a JSON array, and false only when
     * both parses fail.
     */
    fun isJSONValid(test: String): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }
        }
        return true
    }

}
