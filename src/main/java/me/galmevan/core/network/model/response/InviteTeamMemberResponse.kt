/*
 * Moshi model for an invite reply: emails listed under invited_users, plus an optional error.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class InviteTeamMemberResponse(
    @Json(name = "invited_users") var invitedMemberRespons: List<InvitedMemberResponse>? = null,
    var error: ErrorResponse.ErrorModel? = null
) : BaseResponse() {
    /**
     * Each entry's email defaults to an empty string rather than null.
     */
    data class InvitedMemberResponse(
        var email: String? = ""
    ) : BaseResponse()
}
