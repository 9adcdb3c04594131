/*
 * Envelope pairing a sender, attribute and MessageBody with a type, an id, and a server id read
 * from key $id.
 */
package me.galmevan.core.clusterws.model

import com.squareup.moshi.Json

data class MessageHead(
        var type: Int? = null,
        var from: String? = null,
        var attr: MessageAttribute? = null,
        var body: MessageBody? = null,
        @Json(name = "\$id")
        var serverId: String? = null,
        var id: String? = null
)
