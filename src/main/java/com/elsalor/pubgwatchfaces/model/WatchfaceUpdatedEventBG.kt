package com.elsalor.pubgwatchfaces.model

import android.graphics.Bitmap

/**
 * Carries the decoded bitmap to EventBus subscribers. key returns that same bitmap.
 */
class WatchfaceUpdatedEventBG(private val _key: Bitmap) {
    val key: Bitmap get() = _key
}
