/*
 * Conference status message carrying a type, a participant_user_id, and a list of participants.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ConferenceParticipantStatusResponse(
        var type: String? = null,
        @Json(name = "participant_user_id")
        var participantUserID: String? = null,
        var participants: List<ConferenceParticipantResponse>? = null
)
