/*
 * Holds one login session's identifiers, access token and device details, with Moshi mapping the
 * snake_case JSON keys to these properties.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class Session(
    @Json(name = "session_id") var sessionID: String? = null,
    @Json(name = "access_token") var token: String? = null,
    @Json(name = "device_id") var deviceID: String? = null,
    @Json(name = "device_name") var deviceName: String? = null,
    @Json(name = "vox") var voxPassword: String? = null
)
