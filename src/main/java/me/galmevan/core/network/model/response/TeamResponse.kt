package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * The team part of a login reply, also sent through team events. Every field defaults, so an event
 * may carry an empty TeamResponse or one with only name set. teamID is the code people type to
 * find the team; id is the server's key for it.
 */
data class TeamResponse(
    @Json(name = "id") var id: String? = null,
    @Json(name = "team_id") var teamID: String? = null,
    @Json(name = "name") var name: String? = null,
    @Json(name = "created_time") var createdTime: Long = 0L,
    @Json(name = "plan_name") var planName: String? = null,
    @Json(name = "plan_expires") var planExpires: Long = 0L
)
