/*
 * Pairs a user with mutual_friends_count and relationship_with_me values; absent keys stay null or
 * 0.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class UserProfileResponse(
    var user: UserResponse? = null,
    @Json(name = "mutual_friends_count")
    var mutualCount: Int = 0,
    @Json(name = "relationship_with_me")
    var relationship: Relationship? = null)
