/*
 * Builds a Toast whose view is inflated from toast_custom, with the given text put into tvToast.
 * Call setCustomView before show() so the toast displays this view.
 */
package com.elsalor.pubgwatchfaces

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

/**
 * A Toast that shows its text in the app's own toast view.
 */
class CustomToast(private val mContext: Context) : Toast(mContext) {

    fun setCustomView(text: String) {
        val layout = LayoutInflater.from(mContext).inflate(R.layout.toast_custom, null)
        layout.findViewById<TextView>(R.id.tvToast).text = text
        view = layout
    }
}
