package me.galmevan.core.network.model.response

import c.l.a.e_2
import me.galmevan.core.network.model.request.FriendRequest

/**
 * Both flags default to false and request to null when absent.
 */
data class Relationship(@param:e_2(name = "is_friend") var isFriend: Boolean = false,
                        @param:e_2(name = "is_blocked") var isBlocked: Boolean = false,
                        @param:e_2(name = "friend_request") var request: FriendRequest? = null)
