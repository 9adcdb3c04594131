package me.galmevan.core.clusterws.model

import c.l.a.e_2

/**
 * serverId uses the literal key "$id". Equality and hashCode cover all six mutable properties.
 */
data class MessageHead(
        var type: Int? = null,
        var from: String? = null,
        var attr: MessageAttribute? = null,
        var body: MessageBody? = null,
        @e_2(name = "\$id")
        var serverId: String? = null,
        var id: String? = null
)
