/*
 * Pairs a Board with one of nine change kinds, covering counts, removal, silence, admin, profile
 * and announcements.
 */
package me.galmevan.core.util.events2

import me.galmevan.core.database.model.Board

class BoardEvent(val type: BoardEventType, val board: Board) {
    enum class BoardEventType {
        updateBoard,
        updateMemberCount,
        updateRequestCount,
        updateRemovedFromBoard,
        updateSilence,
        updateAdmin,
        updateBoardProfile,
        updateAnnouncement,
        removeAnnouncement,
    }
}
