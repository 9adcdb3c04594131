/*
 * Wraps one InputText, which Moshi reads from the invited_user key.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

class InvitedUser(
    @Json(name = "invited_user") var invitedUser: InputText? = null
) : BaseResponse()
