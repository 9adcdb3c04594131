/*
 * Moshi-mapped message metadata: name, mention flag, version under JSON key "v" defaulting to 1,
 * and optional team and app ids.
 */
package me.galmevan.core.clusterws.model

import com.squareup.moshi.Json

data class MessageAttribute(

        @Json(name = "name")
        var name: String? = "",

        @Json(name = "mention")
        var mention: Boolean = false,

        @Json(name = "v")
        var version: Int = 1,

        @Json(name = "team_id")
        var teamId: String? = null,

        @Json(name = "app")
        var app: String? = null

)
