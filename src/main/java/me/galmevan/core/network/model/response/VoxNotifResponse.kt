/*
 * Holds a call notification payload whose lowercase keys (callid, sessionid, addr, userid) map
 * onto nullable fields that default to null.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class VoxNotifResponse(
    @Json(name = "callid")
    var callID: String? = null,
    @Json(name = "sessionid")
    var sessionID: String? = null,
    @Json(name = "addr")
    var address: String? = null,
    @Json(name = "display_name")
    var displayName: String? = null,
    @Json(name = "userid")
    var userID: String? = null)
