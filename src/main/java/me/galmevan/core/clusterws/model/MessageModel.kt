/*
 * Extends WSMessage, passing recipient, attribute and body to its constructor, and adds
 * server-side delivery fields read from $-prefixed keys such as $read_count and $status.
 */
package me.galmevan.core.clusterws.model

import com.squareup.moshi.Json

class MessageModel(to: String?, attribute: MessageAttribute? = null,
                   body: MessageBody? = null) : WSMessage(attribute, to, body) {

    @Json(name = "\$read_count")
    var readCount: Int? = null

    @Json(name = "\$delivered_count")
    var deliveredCount: Int? = null

    @Json(name = "\$id")
    var serverID: String? = null

    @Json(name = "\$sent_at")
    var sentTime: Long? = null

    @Json(name = "\$read_at")
    var readTime: String? = null

    @Json(name = "\$delivered_at")
    var deliveredTime: String? = null

    @Json(name = "\$status")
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
