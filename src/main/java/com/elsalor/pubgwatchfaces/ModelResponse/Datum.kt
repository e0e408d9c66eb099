package com.elsalor.pubgwatchfaces.ModelResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills fields by their serialized names; any key absent from the JSON leaves its field null.
 */
class Datum : Serializable {

    /**
     * Expose only matters when Gson is built to exclude unannotated fields.
     */
    @SerializedName("avatar_id")
    @Expose
    var avatarId: Int? = null
    @SerializedName("avatar_name")
    @Expose
    var avatarName: String? = null
    @SerializedName("avatar_img_round")
    @Expose
    var avatarImgRound: String? = null
    @SerializedName("avatar_img_square")
    @Expose
    var avatarImgSquare: String? = null
    @SerializedName("notification_msg")
    @Expose
    var notificationMsg: String? = null
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

}
