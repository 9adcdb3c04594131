/*
 * Pairs a Cast with one of seven change kinds; unlike BoardEvent it has no request-count or
 * silence kind.
 */
package me.galmevan.core.util.events2

import me.galmevan.core.database.model.Cast

class CastEvent(val type: CastEventType, val cast: Cast) {
    enum class CastEventType {
        updateCast,
        updateMemberCount,
        updateRemovedFromCast,
        updateAdmin,
        updateCastProfile,
        updateAnnouncement,
        removeAnnouncement,
    }
}
