/*
 * Keeps team members in a per-user local database and syncs them with the team API. Server Singles
 * fetch lists, flatten them into single items and pass each one through saveTeamMember, which
 * rewrites some user fields before it upserts the user and then the member row. Invite and cancel
 * calls change local rows only after the server replies. Most work runs on the database helper's
 * scheduler, but app fetching and admin or removal calls use Schedulers.io. The selected member is
 * a plain field with no synchronization.
 */
package me.galmevan.core.database.team

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.text.TextUtils

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

import java.sql.SQLException

import javax.inject.Inject

import me.galmevan.core.util.log.Logger

import me.galmevan.core.database.DaoProvider
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.App
import me.galmevan.core.database.model.Contact
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.InviteTeamMemberResponse
import me.galmevan.core.util.UserSessionManager
import app.network.di.ApiService

class TeamMemberRepositoryImpl @Inject constructor(
    context: Context,
    private val apiHelper: ApiService,
    private val preferences: UserSessionManager) : TeamMemberRepository {
  /**
   * The database is opened per account, keyed by the stored USER_ID, so each account sees only its
   * own rows.
   */
  private val databaseHelper: DaoProvider = DatabaseHelperImpl.create(context, preferences.getScopedString("USER_ID"))
  private val teamMemberDao = databaseHelper.getTeamMemberDao()
  private val userDao = databaseHelper.getUserDao()
  private var selectedMember: TeamMember? = null

  override fun getSelectedMember(): TeamMember? = selectedMember

  override fun clearSelectedMember() {
    setSelectedMember(null)
  }

  override fun setSelectedMember(member: TeamMember?) {
    selectedMember = member
  }

  override fun getInvitedMembersFromServer(): Single<List<TeamMember>> =
      apiHelper.requestInvitedMembers(preferences.getScopedString("TEAM_ID"))
          .subscribeOn(databaseThreadScheduler())
          .map {
            // Stored invited rows are removed before the fresh list is saved, so invites missing
            // from the server reply do not stay. If the request fails, the map is skipped and
            // nothing is deleted.
            deleteAllTeamMembers()
            it.data ?: emptyList()
          }
          .flattenAsObservable(InvitedUserListIdentity)
          .map {
          // The email fills the first three User fields and the current time fills the last. A
          // null invitedUser or email throws inside map and ends the Single with an error.
          val user = User(it.invitedUser!!.email!!, it.invitedUser!!.email!!, it.invitedUser!!.email!!, System.currentTimeMillis())
          val teamMember = TeamMember(it.invitedUser!!.email, "invited", user)
          saveTeamMember(teamMember)
          return@map teamMember
        }.toList()

  @Throws(SQLException::class)
  fun deleteAllTeamMembers() {
    teamMemberDao.deleteInvitedMembers()
  }

  @Throws(SQLException::class)
  override fun deleteTeamMember(memberId: String) {
    teamMemberDao.deleteMember(memberId)
  }

  /**
   * Each returned app is turned into a User and upserted, so apps sit in the same user table. The
   * original App objects are what the Single emits.
   */
  override fun getTeamApps(): Single<List<App>> =
      apiHelper.requestListApps(preferences.getScopedString("TEAM_ID"))
          .subscribeOn(Schedulers.io())
          .map(AppListExtractor)
          .flattenAsObservable(AppListIdentity)
          .map {
            // Runs on an io thread, not on the database scheduler that the other syncs use.
            val user = ModelMapper.mapAppToUser(it)
            userDao.upsertUser(user)
            it
          }
          .toList()

  override fun removeTeamMember(teamId: String, memberId: String, reason: String): Single<BaseResponse> =
      apiHelper.removeTeamMember(teamId, memberId, reason)
          .subscribeOn(Schedulers.io())

  override fun assignTeamAdmin(teamId: String, memberId: String): Single<BaseResponse> =
      apiHelper.assignTeamAdmin(teamId, memberId)
          .subscribeOn(Schedulers.io())

  @Throws(SQLException::class)
  override fun getTeamMember(memberId: String): TeamMember? {
    return teamMemberDao.getMember(memberId)
  }

  @Throws(SQLException::class)
  override fun getTeamMembers(): List<TeamMember> {
    // The user query builder is passed to the DAO, which uses it to shape the member query.
    val teamMemberQuery = userDao.queryBuilder()
    return teamMemberDao.getInvitedMembers(teamMemberQuery)
  }

  @Throws(SQLException::class)
  override fun getTeamMembersByFilter(search: String): List<TeamMember> {
    val teamMemberQuery = userDao.queryBuilder()
    return teamMemberDao.searchInvitedMembers(teamMemberQuery, search)
  }

  /**
   * queryTeamMembers runs lazily on the database scheduler each time this is subscribed.
   */
  override fun getTeamMembersAsync(): Single<List<TeamMember>> =
      Single.fromCallable { queryTeamMembers() }
          .subscribeOn(databaseHelper.scheduler)

  override fun getLocalTeamMembers(): Single<List<TeamMember>> =
      Single.fromCallable {
            // Built inside fromCallable, so the query runs on subscription rather than when the
            // Single is created.
            teamMemberDao.getNonBlockedMembers(userDao.queryBuilder())
          }
          .subscribeOn(databaseThreadScheduler())

  @Throws(SQLException::class)
  override fun updateTeamMember(memberId: String, column: String, value: String) {
    teamMemberDao.updateMemberColumn(memberId, column, value)
  }

  @Throws(SQLException::class)
  fun queryTeamMembers(): List<TeamMember> {
    val teamMemberQuery = userDao.queryBuilder()
    return teamMemberDao.getVisibleMembers(teamMemberQuery)
  }

  override fun getMembersFromServer(page: Int, size: Int, search: String?, blockedFlag: Boolean?, isAdminFilter: Boolean?): Single<List<TeamMember>> =
      apiHelper.requestListMembers(preferences.getScopedString("TEAM_ID"),
              page,
              size,
              search,
              null,
              isAdminFilter)
          .subscribeOn(databaseThreadScheduler())
          .map(UserListExtractor)
          .flattenAsObservable(UserListIdentity)
          .map {
            val member = ModelMapper.mapTeamMember(it)
            saveTeamMember(member)
            return@map member
          }
          .toList()

  /**
   * The local row is deleted only after the server call succeeds. A failed request emits an error
   * and leaves the member stored.
   */
  override fun cancelInvitedTeamMember(teamMemberId: String, invitedEmail: String): Single<InviteTeamMemberResponse> {
    return apiHelper.cancelInvitedTeamMember(preferences.getScopedString("TEAM_ID"), invitedEmail)
            .subscribeOn(databaseThreadScheduler())
            .observeOn(databaseThreadScheduler())
            .map {
              deleteTeamMember(teamMemberId)
              return@map it
            }
  }

  override fun inviteTeamMembers(invitedEmails: List<String>): Single<InviteTeamMemberResponse> {
    return apiHelper.inviteTeamMembers(preferences.getScopedString("TEAM_ID"), invitedEmails)
            .subscribeOn(databaseThreadScheduler())
            .observeOn(databaseThreadScheduler())
            .map {
              // Members are stored only when the response has no error. A null
              // invitedMemberRespons then throws and fails the Single.
              if (it.error == null) {
                it.invitedMemberRespons!!.forEach {
                  // As with server invites, the email fills the id, name and title slots of User.
                  val teamMember = TeamMember(it.email, "invited", User(it.email, it.email, it.email, System.currentTimeMillis()))
                  saveTeamMember(teamMember)
                }
              }
              return@map it
            }
  }

  @Throws(SQLException::class)
  override fun saveTeamMember(member: TeamMember): TeamMember {
    val user = member.user!!
    Logger.debug("BEFORE: " + user)
    // The length check keeps substring(0, 6) in range. Example: name "Pasien 7" gives "Pasien",
    // which matches. If the account is verified or has the admin role, the name becomes the title,
    // or "-" when there is no title. In every matching case the title is then set to "Pasien".
    if (user.name.orEmpty().length >= 6 && user.name.orEmpty().substring(0, 6).trim() == "Pasien") {
      if (preferences.getScopedBoolean("IS_VERIFIED") || preferences.getScopedString("TEAM_ROLE").equals("admin")) {
        user.name = user.title ?: "-"
      }
      user.title = "Pasien"
    }
    Logger.debug("USER: " + user)
    // Only a non-empty id equal to the stored USER_ID marks the profile as the current user's own.
    user.isOwnProfile = !TextUtils.isEmpty(user.id) && user.id == preferences.getScopedString("USER_ID")
    // The user is upserted before the member row that refers to it is saved.
    userDao.upsertUser(user)
    teamMemberDao.saveMember(member)
    Logger.debug("AFTER: " + user)
    return member
  }

  /**
   * One scheduler from the database helper backs both this and getScheduler.
   */
  fun databaseThreadScheduler(): Scheduler = databaseHelper.scheduler

  override fun getScheduler(): Scheduler = databaseThreadScheduler()

  override fun getExecutor(): Executor = databaseHelper.queryExecutor

  @Throws(SQLException::class)
  override fun getPhoneContacts(contentResolver: ContentResolver): List<Contact> {
    val contacts = mutableListOf<Contact>()
    val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
    // The projection order fixes the column indexes: 0 is the number and 1 is the display name.
    val cursor: Cursor? = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)
    // A null cursor returns an empty list. Duplicate numbers are kept as separate contacts.
    if (cursor != null) {
      while (cursor.moveToNext()) {
        val name = cursor.getString(1)
        val number = cursor.getString(0)
        contacts += Contact(name, number)
      }
      // The cursor is closed only after a full loop, so an exception while reading leaves it open.
      cursor.close()
    }
    return contacts
  }

}
