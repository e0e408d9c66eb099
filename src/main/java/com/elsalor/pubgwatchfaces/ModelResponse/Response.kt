package com.elsalor.pubgwatchfaces.ModelResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Status stays null, not false, when the key is missing, and data stays null rather than empty.
 */
class Response : Serializable {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("data")
    @Expose
    var data: List<Datum>? = null

}
