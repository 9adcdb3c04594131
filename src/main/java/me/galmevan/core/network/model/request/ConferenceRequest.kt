/*
 * Describes a conference call by type, a call ID sent as x_call_id, and a participant list, all
 * nullable and defaulting to null.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

data class ConferenceRequest(var type: String? = null,
                             @Json(name = "x_call_id")
                             var callID: String? = null,
                             var participants: List<String>? = null) {

}
