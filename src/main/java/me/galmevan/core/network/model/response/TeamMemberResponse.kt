package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * A user profile read with mutual_friends_count=true: the UserResponse fields plus that count.
 */
class TeamMemberResponse(
    @Json(name = "mutual_friends_count") var mutualFriendsCount: Int = 0
) : UserResponse()
