package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * isParticipant stays false when unset, even if project is null.
 */
data class GetProjectResponse (
        var project: ProjectResponse? = null,
        @e_2(name = "is_participant")
        var isParticipant: Boolean = false
)
