/*
 * Wraps a nullable project with the is_participant flag, which defaults to false.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class GetProjectResponse (
        var project: ProjectResponse? = null,
        @Json(name = "is_participant")
        var isParticipant: Boolean = false
)
