/*
 * Moshi-decoded record of who last updated a posting and when; timestamp stays 0 if absent.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ProjectPostingUpdaterResponse(
    @Json(name = "updater_user_id")
    var updaterUserId: String? = null,
    @Json(name = "updater_name")
    var updaterName: String? = null,
    var timestamp: Long = 0
)
