/*
 * One recent-chat entry: last MessageModel, name, peer, deleted flag, and an unread count
 * defaulting to 0.
 */
package me.galmevan.core.clusterws.model

import com.squareup.moshi.Json

class RecentChatResponse {
    var message: MessageModel? = null

    var name: String? = null

    @Json(name = "unread_count")
    var unreadCount: Int = 0

    @Json(name = "is_deleted")
    var isDeleted: Boolean? = null

    var peer: String? = null

}
