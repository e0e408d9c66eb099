/*
 * Binds a list of watch-face entries to a RecyclerView and shows each row as a round or square
 * preview, chosen by one shape flag shared by all rows. Glide loads each image from a URL made by
 * putting the NativeCaller prefix in front of the entry's round or square image path. Calling
 * update switches the flag and rebinds every row. Tapping a row's try-me text logs the image's
 * file name, then loads the bitmap and passes it to MainActivity.sendImage. The host activity must
 * therefore be a MainActivity that is also an AppBaseActivity, or the casts throw.
 */
package com.elsalor.pubgwatchfaces.adapter

import android.graphics.Bitmap
import android.graphics.Typeface
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.elsalor.pubgwatchfaces.ModelResponse.Datum
import com.elsalor.pubgwatchfaces.NativeCaller
import com.elsalor.pubgwatchfaces.R
import com.elsalor.pubgwatchfaces.ui.AppBaseActivity
import com.elsalor.pubgwatchfaces.ui.MainActivity

import java.io.File

/**
 * Every read of mDatumList uses !!, so the list must be non-null before the RecyclerView counts or
 * binds rows.
 */
class TypeAdapter(var appCompatActivity: AppCompatActivity,
                  var mDatumList: List<Datum>?) : RecyclerView.Adapter<TypeAdapter.ViewHolder>() {

    /**
     * Rows start in the round layout until update(false) is called.
     */
    internal var isRound: Boolean = true
    /**
     * Read once when the adapter is built, then put in front of every image path.
     */
    internal var mPrefix: String = NativeCaller.getPrefix()

    private val typeface: Typeface


    /**
     * The font is loaded once here and shared by every row, rather than loaded again on each bind.
     */
    init {
        typeface = Typeface.createFromAsset(appCompatActivity.assets, "fonts/HeadlinerNo.ttf")
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so their layout visibility and their click
     * branch follow the new shape.
     */
    fun update(isRound: Boolean) {
        this.isRound = isRound
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_watch, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both visibilities are set on every bind because holders are recycled, and a holder last
        // bound in the other shape would otherwise keep its old layout showing.
        if (isRound) {
            holder.mRlLayoutRound.visibility = View.VISIBLE
            holder.mRlLayoutSquare.visibility = View.GONE
            Glide.with(appCompatActivity)
                    .load(mPrefix + mDatumList!![position].avatarImgRound)
                    .asBitmap()
                    .placeholder(R.drawable.round)
                    .into(holder.mIvInsideImageRound)
        } else {
            holder.mRlLayoutRound.visibility = View.GONE
            holder.mRlLayoutSquare.visibility = View.VISIBLE
            Glide.with(appCompatActivity)
                    .load(mPrefix + mDatumList!![position].avatarImgSquare)
                    .asBitmap()
                    .placeholder(R.drawable.square)
                    .into(holder.mIvInsideImageSquare)
        }

        // The font is set on the text views of both shapes, including the hidden ones, so
        // switching shape later needs no extra setup.
        holder.mTvTimeRoundDisplay.typeface = typeface
        holder.mTvTimeSquareDisplay.typeface = typeface
        holder.mTvDateRoundDisplay.typeface = typeface
        holder.mTvDateSquareDisplay.typeface = typeface

        holder.mTvDesWatch.text = mDatumList!![position].avatarName
        // The click uses the position from this bind but reads isRound when the click happens.
        holder.mTvTryMeWatch.setOnClickListener {
            // File(...).name keeps only the last path segment, so "faces/a.png" is logged as
            // "a.png". The bitmap is then loaded again from the same URL, without a placeholder.
            if (isRound) {
                (appCompatActivity as AppBaseActivity).firebaseAnalystEvent(File(mDatumList!![position].avatarImgRound!!).name)
                Glide.with(appCompatActivity)
                        .load(mPrefix + mDatumList!![position].avatarImgRound)
                        .asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            // This runs only when the load succeeds, so a failed load sends
                            // nothing.
                            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                (appCompatActivity as MainActivity).sendImage(resource)
                            }
                        })
            } else {
                (appCompatActivity as AppBaseActivity).firebaseAnalystEvent(File(mDatumList!![position].avatarImgSquare!!).name)
                Glide.with(appCompatActivity)
                        .load(mPrefix + mDatumList!![position].avatarImgSquare)
                        .asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                (appCompatActivity as MainActivity).sendImage(resource)
                            }
                        })
            }
        }
    }

    override fun getItemCount(): Int {
        return mDatumList!!.size
    }

    /**
     * Each holder looks up both the round and the square views once, so binding only has to switch
     * which layout is visible.
     */
    inner class ViewHolder(vCard: View) : RecyclerView.ViewHolder(vCard) {
        var mIvInsideImageRound: ImageView
        var mRlLayoutRound: RelativeLayout
        var mRlLayoutSquare: RelativeLayout
        var mIvInsideImageSquare: ImageView

        var mTvDesWatch: TextView
        var mTvTryMeWatch: TextView
        var mTvTimeRoundDisplay: TextView
        var mTvDateRoundDisplay: TextView
        var mTvTimeSquareDisplay: TextView
        var mTvDateSquareDisplay: TextView



        init {
            mIvInsideImageRound = vCard.findViewById(R.id.ivInsideImageRound)
            mRlLayoutRound = vCard.findViewById(R.id.rlLayoutRound)
            mRlLayoutSquare = vCard.findViewById(R.id.rlLayoutSquare)
            mIvInsideImageSquare = vCard.findViewById(R.id.ivInsideImageSquare)

            mTvDesWatch = vCard.findViewById(R.id.tvDesWatch)
            mTvTryMeWatch = vCard.findViewById(R.id.tvTryMeWatch)
            mTvTimeRoundDisplay = vCard.findViewById(R.id.tvTimeRoundDisplay)
            mTvDateRoundDisplay = vCard.findViewById(R.id.tvDateRoundDisplay)
            mTvTimeSquareDisplay = vCard.findViewById(R.id.tvTimeSquareDisplay)
            mTvDateSquareDisplay = vCard.findViewById(R.id.tvDateSquareDisplay)
        }
    }
}
