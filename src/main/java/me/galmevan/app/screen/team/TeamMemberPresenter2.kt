/*
 * Loads one page of team members from the server, filters it for the current user and hands it to
 * the view. The page counter is shared state: setProgress picks the page, and setName reads it to
 * choose between the first-page progress indicator and the load-more indicator. Members pass
 * through an own-profile filter, an optional guest-mode rewrite that also saves each member, and a
 * visibility filter based on the current user's verification. The result reaches the view on the
 * main thread, and a short page triggers the empty state.
 */
package me.galmevan.app.screen.team

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

/**
 * Team member list view presenter
 */

class TeamMemberPresenter2(private val teamMemberRepository: TeamMemberRepository,
                           private val preferences: UserSessionManager) : BasePresenter<TeamMemberView2>(), TeamPresenter {

    /**
     * 1-based page number sent to the server; the value 1 selects the initial-load paths in
     * setName.
     */
    private var page = 1

    private val pageSize = 30


    override fun getProgress(): Int {
        return page
    }

    override fun setProgress(page: Int) {
        this.page = page
    }

    override fun setName(query: String) {
        if (getProgress() == 1) {
            getViewBase().hideProgress()
        } else {
            getViewBase().showLoadMore()
        }

        var serverPageSize = 0
        val disposable = teamMemberRepository.getMembersFromServer(pageSize, getProgress(), query, BuildFlavor.defaultRoleFlag)
                .doOnSuccess { serverPageSize = it.size }
                .map(OwnProfileFilter.instance)
                .map(object : Function<List<TeamMember>, List<TeamMember>> {
                    override fun apply(teamMembers: List<TeamMember>): List<TeamMember> {
                        // In guest mode, each unverified member who is not an admin gets the fixed
                        // title text. When the current user is verified or an admin, that member's
                        // name is first replaced by their previous title, or "-" if it was null.
                        // Every member, changed or not, is then saved through the repository.
                        if (BuildFlavor.guestModeEnabled) {
                            for (teamMember in teamMembers) {
                                val user = teamMember.user
                                if (!user.isVerified && !teamMember.role.equals("admin")) {
                                    if (preferences.getScopedBoolean("IS_VERIFIED") || preferences.getScopedString("TEAM_ROLE").equals("admin")) {
                                        user.name = user.title ?: "-"
                                    }
                                    user.title = "Pasien"
                                }
                                teamMemberRepository.saveTeamMember(teamMember)
                            }
                        }
                        val mutableTeamMembers = mutableListOf<TeamMember>()
                        for (teamMember in teamMembers) {
                            // A verified current user sees all unblocked members; otherwise only
                            // members who are both verified and unblocked are kept.
                            if (if (preferences.getScopedBoolean("IS_VERIFIED")) !teamMember.user.isBlocked
                                            else teamMember.user.isVerified && !teamMember.user.isBlocked) {
                                mutableTeamMembers.add(teamMember)
                            }
                        }
                        return mutableTeamMembers
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { teamMembers, throwable ->
                    if (getProgress() == 1) {
                        getViewBase().showProgress()
                    } else {
                        getViewBase().hideLoadMore()
                    }
                }
                .subscribe(Consumer<List<TeamMember>> { teamMembers ->
                    val mutableTeamMember = mutableListOf<TeamMember>()
                    teamMembers.forEach {
                        if (!it.user.isOwnProfile) mutableTeamMember.add(it)
                    }
                    // A short page is taken as the end of the list. The count is the server's,
                    // before the filters, so 30 means more may follow, while 12 or 0 shows the
                    // empty state.
                    if (serverPageSize < pageSize) {
                        getViewBase().showEmptyState()
                    }
                    getViewBase().showTeamMembers(mutableTeamMember)
                }, Consumer<Throwable> { RxHelper.onError(getViewBase()).accept(it) })
        addDisposable(disposable)
    }

    fun getPageSize(): Int {
        return pageSize
    }

    /**
     * Only the admin team role makes the list editable.
     */
    override fun isEditable(): Boolean {
        return preferences.getScopedString("TEAM_ROLE") == "admin"
    }

    /**
     * Keeps the members whose user is not marked as the own profile, in their original order, in a
     * new list.
     */
    private class OwnProfileFilter : Function<List<TeamMember>, List<TeamMember>> {
        override fun apply(teamMembers: List<TeamMember>): List<TeamMember> {
            return filterOwnProfiles(teamMembers)
        }

        private fun filterOwnProfiles(teamMembers: List<TeamMember>) : List<TeamMember> {
            val mutableTeamMembers = mutableListOf<TeamMember>()
            for (teamMember in teamMembers) {
                if (!teamMember.user.isOwnProfile) {
                    mutableTeamMembers.add(teamMember)
                }
            }
            return mutableTeamMembers
        }

        companion object {
            val instance = OwnProfileFilter()
        }

    }
}
