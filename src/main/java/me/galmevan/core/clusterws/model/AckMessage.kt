/*
 * Moshi-mapped acknowledgement: the id lists, the server ids under JSON key "$id", an optional
 * message and a timestamp; from has no annotation, so its key is its own name.
 */
package me.galmevan.core.clusterws.model

import com.squareup.moshi.Json

data class AckMessage(

        @Json(name = "type")
        var type: String?,

        @Json(name = "id")
        var id: List<String>,

        var from: String?,

        @Json(name = "\$id")
        var serverID: List<String>,

        @Json(name = "message")
        var message: String? = null,

        @Json(name = "timestamp")
        var timestamp: Long
) {
    /**
     * Placeholder values: each list holds one empty string and the timestamp is zero.
     */
    constructor() : this("", listOf(""), "", listOf(""), "", 0L)

    constructor(id: List<String>, serverId: List<String>, timestamp: Long) : this(
            "",
            id,
            "",
            serverId,
            "",
            timestamp
    )
}
