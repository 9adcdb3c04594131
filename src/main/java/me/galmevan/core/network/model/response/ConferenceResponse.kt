/*
 * Holds one conference parsed from JSON by Moshi. The @Json annotations map several keys to
 * differently spelled properties, and missing keys leave the property null or zero.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ConferenceResponse(
  var id: String? = null,
  var type: String? = null,
  @Json(name = "inititor_user_id")var initiatorID: String? = null,
  @Json(name = "inititor_user_name")var initiatiorName: String? = null,
  var state: String? = null,
  @Json(name = "x_call_id")var callID: String? = null,
  @Json(name = "participants_count")var participantCount: Int = 0,
  var participants: List<ConferenceParticipantResponse>? = null
)
