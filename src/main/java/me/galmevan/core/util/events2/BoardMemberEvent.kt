/*
 * Pairs a BoardMember with its change: admin assignment, silence start or stop, added or removed.
 */
package me.galmevan.core.util.events2

import me.galmevan.core.database.model.BoardMember

class BoardMemberEvent(val type: BoardMemberEventType, val member: BoardMember) {
    enum class BoardMemberEventType {
        updateAssignAdmin,
        updateSilence,
        updateStopSilence,
        memberAdded,
        memberRemoved
    }
}
