/*
 * Holds the is_friend and is_blocked flags, both false by default, and an optional FriendRequest
 * parsed from the nested friend_request object.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json
import me.galmevan.core.network.model.request.FriendRequest

data class Relationship(@param:Json(name = "is_friend") var isFriend: Boolean = false,
                        @param:Json(name = "is_blocked") var isBlocked: Boolean = false,
                        @param:Json(name = "friend_request") var request: FriendRequest? = null)
