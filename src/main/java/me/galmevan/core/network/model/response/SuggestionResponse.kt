/*
 * Pairs a suggested user with a reason and that user's relationship, which Moshi reads from the
 * key relationship_with_me.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class SuggestionResponse(
    var user: UserResponse? = null,
    var reason: Reason? = null,
    @Json(name = "relationship_with_me") var relationship: Relationship? = null
)
