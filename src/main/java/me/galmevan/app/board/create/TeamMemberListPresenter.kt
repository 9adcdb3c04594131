/*
 * Presenter that pages through team members from the server for an invite list, saving each
 * fetched member and showing only people who are not already chosen and are not the current user.
 * The page field is the progress value read and written through getProgress and setProgress. Page
 * 1 is treated as a fresh load and later pages as load-more, with indicators toggled before the
 * request and again in doOnEvent, which runs on both success and error.
 */
package me.galmevan.app.board.create

import android.view.View
import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.excludeMatching
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.model.User
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

class TeamMemberListPresenter(private val teamMemberRepository: TeamMemberRepository,
                              private val prefs: UserSessionManager): BasePresenter<InviteMemberView>(),
                                InviteMemberPresenter {

    /**
     * Starts at 1 and is changed only through setProgress; each request uses its current value as
     * the page number.
     */
    private var page = 1
    override fun getProgress(): Int = page
    override fun setProgress(progress: Int) {
        page = progress
    }
    val pageSize = 30

    override var view: InviteMemberView? = super.view


    /**
     * Loads a page of team members and shows those that are not in [users]
     * @param query search query
     * @param users users to leave out of the result
     */
    override fun inviteUsers(query: String, users: List<User>) {
        if (progress == 1) {
            getViewBase().hideLoading()
        } else {
            getViewBase().showLoadingMore()
        }

        // firstOrError keeps only the first emitted list, and fails with NoSuchElementException if
        // the source completes without one.
        teamMemberRepository.getMembersFromServer(pageSize, progress, query, null, null)
                .toObservable()
                .map(TeamMemberListMapper)
                .firstOrError()
                .map {
                    var result = arrayListOf<User>()


                    if (BuildFlavor.guestModeEnabled) {
                        it.forEach { teamMember ->
                            val user = teamMember.user
                            if (!user.isVerified && !teamMember.role.equals("admin")) {
                                // Unverified non-admin members get a fixed title
                                if (prefs.getScopedBoolean("IS_VERIFIED") || prefs.getScopedString("TEAM_ROLE").equals("admin")) {
                                    // This must run before the title is replaced below: for a
                                    // member titled "Nurse" seen by an admin session, name becomes
                                    // "Nurse" and title then becomes "Pasien"; a null title gives
                                    // the name "-".
                                    user.name = user.title ?: "-"
                                }
                                user.title = "Pasien"
                            }

                            // Every member is saved in both branches, after any guest-mode changes
                            // to its user.
                            teamMemberRepository.saveTeamMember(teamMember)
                            result.add(teamMember.user)
                        }
                    } else {
                        it.forEach { teamMember ->
                            teamMemberRepository.saveTeamMember(teamMember)
                            result.add(teamMember.user)
                        }
                    }

                    result
                }
                .observeOn(AndroidSchedulers.mainThread()).doOnEvent { _, _ ->
            if (progress == 1) {
                getViewBase().showLoading()
            } else {
                getViewBase().hideLoadingMore()
            }
        }.subscribe({ users1 ->
            if (users1.size < pageSize) getViewBase().showListEnd()
            val visibleUsers = users1.excludeMatching(users, { user, other -> user.id == other.id })
                    .filter { !it.isOwnProfile }

            // The empty state is shown only when the first page leaves nothing visible; an empty
            // later page sets it to GONE.
            getViewBase().showUserCount(if (progress == 1 && visibleUsers.isEmpty()) View.VISIBLE else View.GONE)
            getViewBase().showUsers(visibleUsers)
        }, {
            RxHelper.onError(getViewBase()).accept(it)
        }).let {
            addDisposable(it)
        }
    }

    internal object TeamMemberListMapper : Function<List<TeamMember>, List<TeamMember>> {

        override fun apply(t: List<TeamMember>): List<TeamMember> = t
    }
}
