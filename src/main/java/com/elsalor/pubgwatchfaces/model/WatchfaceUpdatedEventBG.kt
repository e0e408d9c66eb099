package com.elsalor.pubgwatchfaces.model

import android.graphics.Bitmap

/**
 * Carries the decoded bitmap to EventBus subscribers.
 */
class WatchfaceUpdatedEventBG(val bitmap: Bitmap)
