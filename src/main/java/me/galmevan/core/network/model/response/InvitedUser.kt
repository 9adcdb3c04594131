package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * This is a plain class, not a data class, so equals compares identity only.
 */
class InvitedUser(
    @e_2(name = "invited_user") var invitedUser: InputText? = null
) : BaseResponse()
