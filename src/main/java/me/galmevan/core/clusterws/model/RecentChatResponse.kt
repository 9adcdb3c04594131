package me.galmevan.core.clusterws.model

import c.l.a.e_2

class RecentChatResponse {
    var message: MessageModel? = null

    var name: String? = null

    /**
     * unreadCount starts at 0, while isDeleted stays null until it is set.
     */
    @e_2(name = "unread_count")
    var unreadCount: Int = 0

    @e_2(name = "is_deleted")
    var isDeleted: Boolean? = null

    var peer: String? = null

}
