/*
 * Pairs a cast, read from JSON key "cast", with its subscription; either may be null.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class GetAllCastResponse (
        @Json(name = "cast")
        val castResponse: CastResponse? = null,
        val subscription: CastMembershipResponse? = null
)
