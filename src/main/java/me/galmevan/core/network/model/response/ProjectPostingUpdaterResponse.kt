package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Held in ProjectPostingResponse.lastUpdate; timestamp is 0 when never set.
 */
data class ProjectPostingUpdaterResponse(
    @e_2(name = "updater_user_id")
    var updaterUserId: String? = null,
    @e_2(name = "updater_name")
    var updaterName: String? = null,
    var timestamp: Long = 0
)
