package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * All fields have defaults, so an absent mutual count reads as 0.
 */
data class UserProfileResponse(
    var user: UserResponse? = null,
    @e_2(name = "mutual_friends_count")
    var mutualCount: Int = 0,
    @e_2(name = "relationship_with_me")
    var relationship: Relationship? = null)
