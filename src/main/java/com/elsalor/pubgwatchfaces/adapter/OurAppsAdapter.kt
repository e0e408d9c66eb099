/*
 * Shows apps from a JSON array as RecyclerView rows, loading each logo with Glide and sending a
 * tap on a row to that app's store page. Binding reads the JSON object at the row's position;
 * rateUs turns the package name into a market intent and falls back to a web store link.
 */
package com.elsalor.pubgwatchfaces.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.elsalor.pubgwatchfaces.R

import org.json.JSONArray

class OurAppsAdapter(var appCompatActivity: AppCompatActivity, var mList: JSONArray) : RecyclerView.Adapter<OurAppsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val vCard = LayoutInflater.from(parent.context).inflate(R.layout.item_apps, parent, false)
        return ViewHolder(vCard)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The "app_logo" value is passed to Glide as the image source; getString throws if the key
        // is absent.
        Glide.with(appCompatActivity).load(mList.getJSONObject(position).getString("app_logo")).into(holder.ivBanner)

        // The package name is the value after "=" in the store URL
        holder.itemView.setOnClickListener {
            rateUs(mList.getJSONObject(position).getString("app_url").split("=")[1])
        }
    }
    override fun getItemCount(): Int {
        // One row per element of the JSON array.
        return mList.length()
    }

    inner class ViewHolder(vCard: View) : RecyclerView.ViewHolder(vCard) {

        var ivBanner = vCard.findViewById(R.id.ivBanner) as ImageView
        var tvAppName = vCard.findViewById(R.id.tvAppName) as TextView
    }



    fun rateUs(packageName: String){

        val uri = Uri.parse("market://details?id="+packageName)

        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        // NO_HISTORY keeps the store screen out of the back stack once left, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or

                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or

                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        try {

            appCompatActivity.startActivity(goToMarket)

        } catch (e: ActivityNotFoundException) {

            // No market app installed, open the store page in a browser
            appCompatActivity. startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+packageName)))

        }
    }
}
