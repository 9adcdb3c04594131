package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * One entry of the unread-status reply: whether the account with this user id has unread
 * messages.
 */
data class UnreadMessageResponse(
    @Json(name = "user_id") var userId: String? = null,
    @Json(name = "has_unread") var isHasUnread: Boolean = false
)
