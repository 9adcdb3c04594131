package me.galmevan.core.network.model.response

import c.l.a.SerializedName

/**
 * Only relationship is renamed; it reads the relationship_with_me key. The other keys must match
 * the property names.
 */
data class SuggestionResponse(
    var user: UserResponse? = null,
    var reason: Reason? = null,
    @SerializedName(name = "relationship_with_me") var relationship: Relationship? = null
)
