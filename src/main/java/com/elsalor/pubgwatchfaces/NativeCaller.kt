package com.elsalor.pubgwatchfaces

/**
 * A native method that is implemented by the 'native-lib' native library,
 * which is packaged with this application.
 */
object NativeCaller {
    external fun getAllApps(): String
    external fun getImageApi(): String
    external fun getPrefix(): String
    /**
     * Runs on first access of this object, before any external call.
     */
    init {
        System.loadLibrary("native-lib")
    }
}
