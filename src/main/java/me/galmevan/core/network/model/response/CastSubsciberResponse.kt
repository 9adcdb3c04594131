/*
 * Pairs one user with their cast membership and affiliation; only isMe is renamed, from is_me.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class CastSubsciberResponse (
    var user: UserResponse? = null,
    var subscription: CastMembershipResponse? = null,
    var affiliation: String? = null,
    @Json(name = "is_me")
    var isMe: Boolean ?= false
)
