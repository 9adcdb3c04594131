/*
 * Pairs one of sixteen team change kinds with a TeamResponse that may be null. The kinds cover
 * member changes (add, remove, update, block, invite, cancel invite, admin, kicked), boards, casts
 * and other team messages.
 */
package me.galmevan.core.util.events2

import me.galmevan.core.network.model.response.TeamResponse

class TeamEvent(val type: TeamEvent.TeamEventType, val team: TeamResponse?) {
    enum class TeamEventType {
        updateTeam,
        addMember,
        removeMember,
        updateMember,
        blockMember,
        updateBoard,
        updateCast,
        inviteMember,
        cancelInvitedMember,
        assignAdmin,
        kicked,
        otherTeamMessage,
        addCast,
        addBoard,
        removeBoard,
        removeCast,
    }
}
