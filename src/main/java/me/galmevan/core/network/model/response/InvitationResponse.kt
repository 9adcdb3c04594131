/*
 * Holds inviter, invitee and a count; as a plain class, equality is by reference.
 */
package me.galmevan.core.network.model.response

class InvitationResponse(
        var inviter: UserResponse? = null,
        var invitee: UserResponse? = null,
        var count: Int = 0
)
