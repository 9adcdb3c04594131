package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Fields are val, so they cannot be reassigned after construction.
 */
data class GetAllCastResponse (
        @e_2(name = "cast")
        val castResponse: CastResponse? = null,
        val subscription: CastMembershipResponse? = null
)
