package me.galmevan.core.clusterws.model

import c.l.a.e_2

/**
 * The arguments reach WSMessage in the order (attribute, to, body), which differs from this
 * constructor's own order (to, attribute, body).
 */
class MessageModel(to: String, attribute: MessageAttribute? = null,
                   body: MessageBody? = null) : WSMessage(attribute, to, body) {

    @e_2(name = "\$read_count")
    var readCount: Int? = null

    @e_2(name = "\$delivered_count")
    var deliveredCount: Int? = null

    @e_2(name = "\$id")
    var serverID: String? = null

    /**
     * sentTime is a Long, while readTime and deliveredTime are strings.
     */
    @e_2(name = "\$sent_at")
    var sentTime: Long? = null

    @e_2(name = "\$read_at")
    var readTime: String? = null

    @e_2(name = "\$delivered_at")
    var deliveredTime: String? = null

    @e_2(name = "\$status")
    var status: String? = null

    @Transient
    var userId: String? = null

    @Transient
    var isFromApi: Boolean = false

    @Transient
    var threadUnreadCount: Int = 0

    @Transient
    var userName: String? = null

    @Transient
    var isDeletedUser: Boolean? = null

    @Transient
    var isFromServer: Boolean = false

}
