/*
 * Declares the team-member store in three groups. Blocking calls read and write local rows and may
 * throw SQLException. Single-returning calls reach the server and, for some of them, store what
 * comes back. The rest are a phone-contacts read and an in-memory selected member that callers
 * set, read and clear.
 */
package me.galmevan.core.database.team

import android.content.ContentResolver

import io.reactivex.Single

import java.sql.SQLException

import me.galmevan.core.database.model.App
import me.galmevan.core.database.model.Contact
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.repository.BaseRepository
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.InviteTeamMemberResponse

interface TeamMemberRepository : BaseRepository {
  @Throws(SQLException::class)
  fun saveTeamMember(member: TeamMember): TeamMember

  @Throws(SQLException::class)
  fun getPhoneContacts(contentResolver: ContentResolver): List<Contact>

  @Throws(SQLException::class)
  fun getTeamMember(memberId: String): TeamMember?

  fun getLocalTeamMembers(): Single<List<TeamMember>>

  /**
   * Writes the given string value into the named column of the stored member with that id.
   */
  @Throws(SQLException::class)
  fun updateTeamMember(memberId: String, column: String, value: String)

  @Throws(SQLException::class)
  fun deleteTeamMember(memberId: String)

  fun getInvitedMembersFromServer(): Single<List<TeamMember>>

  fun assignTeamAdmin(teamId: String, memberId: String): Single<BaseResponse>

  /**
   * page and size select the server page, and a null search means no text filter. isAdminFilter is
   * false when callers leave it out.
   */
  fun getMembersFromServer(page: Int, size: Int, search: String?, blockedFlag: Boolean?, isAdminFilter: Boolean? = false): Single<List<TeamMember>>

  fun getTeamApps(): Single<List<App>>

  fun inviteTeamMembers(invitedEmails: List<String>): Single<InviteTeamMemberResponse>

  fun removeTeamMember(teamId: String, memberId: String, reason: String): Single<BaseResponse>

  fun cancelInvitedTeamMember(teamMemberId: String, invitedEmail: String): Single<InviteTeamMemberResponse>

  fun getTeamMembersAsync(): Single<List<TeamMember>>

  fun getSelectedMember(): TeamMember?

  fun setSelectedMember(member: TeamMember?)

  fun clearSelectedMember()

  @Throws(SQLException::class)
  fun getTeamMembersByFilter(search: String): List<TeamMember>

  fun getTeamMembers(): List<TeamMember>
}
