package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Every parameter has a default, so a no-argument constructor exists; participantCount then reads
 * 0, never null.
 */
data class ConferenceResponse(
  var id: String? = null,
  var type: String? = null,
  @e_2(name = "inititor_user_id")var initiatorID: String? = null,
  @e_2(name = "inititor_user_name")var initiatiorName: String? = null,
  var state: String? = null,
  @e_2(name = "x_call_id")var callID: String? = null,
  @e_2(name = "participants_count")var participantCount: Int = 0,
  var participants: List<ConferenceParticipantResponse>? = null
)
