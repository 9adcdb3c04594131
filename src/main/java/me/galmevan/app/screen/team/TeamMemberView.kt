/*
 * Declares the calls a team member screen makes on its presenter, on top of Presenter and
 * ProgressView.
 */
package me.galmevan.app.screen.team

import me.galmevan.app.main.ProgressView
import app.chat.Presenter
import me.galmevan.core.database.model.TeamMember

interface TeamMemberView : Presenter<TeamView>, ProgressView {

    fun onMemberPromoted(member: TeamMember)
    fun onInviteSent(member: TeamMember)

    fun getMembersFromServer(query: String = "")

    fun onMemberRoleChanged(member: TeamMember, newRole: String)
    fun getTeamRole(): String

}
