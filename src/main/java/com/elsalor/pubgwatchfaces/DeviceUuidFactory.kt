package com.elsalor.pubgwatchfaces

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.UUID

/**
 * Holds one UUID per install, shared by every instance, because the cached value lives in the
 * companion object.
 */
class DeviceUuidFactory(context: Context) {

    val deviceUuid: UUID?
        get() = uuid


    companion object {

        private val PREFS_FILE = "device_id.xml"
        private val PREFS_DEVICE_ID = "device_id"
        private var uuid: UUID? = null
    }
    /**
     * Double-checked locking on the class object means only the first construction reads prefs or
     * computes the id.
     */
    init
    {

        if (uuid == null) {
            synchronized(DeviceUuidFactory::class.java) {
                if (uuid == null) {
                    val prefs = context.getSharedPreferences(
                            PREFS_FILE, 0)
                    val id = prefs.getString(PREFS_DEVICE_ID, null)

                    // The stored string must parse as a UUID, or fromString throws
                    // IllegalArgumentException.
                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        uuid = UUID.fromString(id)

                    } else {

                        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

                        // Use the Android ID unless it's broken, in which case fallback on deviceId,
                        // unless it's not available, then fallback on a random number which we store
                        // to a prefs file
                        try {
                            // That one fixed ANDROID_ID value is treated as unusable, so it falls
                            // through to the telephony id.
                            if ("9774d56d682e549c" != androidId) {
                                // nameUUIDFromBytes always gives the same UUID for the same input,
                                // so the id survives reinstalls when ANDROID_ID does.
                                uuid = UUID.nameUUIDFromBytes(androidId.toByteArray(charset("utf8")))
                            } else {
                                val deviceId = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
                                uuid = if (deviceId != null)
                                    UUID.nameUUIDFromBytes(deviceId.toByteArray(charset("utf8")))
                                else
                                    UUID.randomUUID()
                            }
                        } catch (e: UnsupportedEncodingException) {
                            throw RuntimeException(e)
                        }

                        // Write the value out to the prefs file
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid!!.toString()).apply()
                    }
                }
            }
        }
    }
}
