package me.galmevan.core.network.model.response

import c.l.a.SerializedName

/**
 * Every field defaults to null, so a session built without arguments carries no token or IDs. The
 * "vox" key fills voxPassword.
 */
data class Session(
    @SerializedName(name = "session_id") var sessionID: String? = null,
    @SerializedName(name = "access_token") var token: String? = null,
    @SerializedName(name = "device_id") var deviceID: String? = null,
    @SerializedName(name = "device_name") var deviceName: String? = null,
    @SerializedName(name = "vox") var voxPassword: String? = null
)
