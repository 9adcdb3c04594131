/*
 * Drives a MemberListView from the team member repository. attach subscribes to team events, and
 * invite or cancel events reload the full stored list on the main thread. showLoading fetches
 * invited members from the server and then reloads the stored list, whether the fetch succeeds or
 * fails. showMessage shows a filtered list, and showMember cancels one member's invite. Every Rx
 * subscription is passed to addDisposable.
 */
package me.galmevan.app.main

import io.reactivex.functions.Consumer
import java.sql.SQLException
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.network.model.response.InviteTeamMemberResponse
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events2.TeamEvent
import app.chat.BasePresenter

class TeamPresenter(private val teamMemberRepository: TeamMemberRepository, private val strings: UserSessionManager) : BasePresenter<MemberListView>(), TeamMemberView {


    override fun attach(view: Any, tag: String) {
        super.attach(view, tag)
        // Team event handling starts only after the base attach has run.
        subscribeToTeamChanges()
    }

    override fun showMessage(filter: String) {
        try {
            val teamMembers = teamMemberRepository.getTeamMembersByFilter(filter)
            // An empty filtered result calls updateMemberState(0, true). The full reload in
            // hideDialog passes false instead.
            if (teamMembers.size > 0)
                requireView().showMembers(teamMembers)
            else
                requireView().updateMemberState(0, true)
        } catch (e: SQLException) {
            // a failed query leaves the list unchanged
        }

    }

    override fun showMember(member: TeamMember) {
        // Without a user or user id, no cancel request is sent and the view is not touched.
        if (member.user == null || member.user!!.id == null)
            return

        // A null email is sent as an empty string.
        val disposable = teamMemberRepository.cancelInvitedTeamMember(member.user!!.id!!, member.user!!.email.orEmpty())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
            .subscribe(Consumer<InviteTeamMemberResponse> { inviteTeamMemberResponse ->
                requireView().hideProgress()
                // On success the view receives the same member object that was passed in.
                requireView().showMember(member)
            }, RxHelper.errorConsumer(requireView()))
        disposable?.let { addDisposable(it) }

    }

    override fun hideDialog() {
        try {
            // A full reload: a non-empty list is shown, and an empty one calls
            // updateMemberState(0, false).
            val teamMembers = teamMemberRepository.getTeamMembers()
            if (teamMembers.size > 0)
                requireView().showMembers(teamMembers)
            else
                requireView().updateMemberState(0, false)
        } catch (e: SQLException) {
            // a failed query leaves the list unchanged
        }

    }

    override fun getTeamRole(): String? {
        // Returns whatever the session manager holds for "TEAM_ROLE", which may be null.
        return strings.getScopedString("TEAM_ROLE")
    }

    override fun setView(view: MemberListView) {
        this.view = view
    }

    override fun showLoading() {
        val disposable = teamMemberRepository.getInvitedMembersFromServer()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ container ->
                hideDialog()
            }, { throwable: Throwable ->
                RxHelper.errorConsumer(requireView()).accept(throwable)
                // On failure the error is reported first, then the stored list is shown anyway.
                hideDialog()
            })
        addDisposable(disposable)
    }

    private fun subscribeToTeamChanges() {
        val disposable = EventBus.consumerInstance().consumeTeamEvent()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { this.handleInvitingChange(it) }
        addDisposable(disposable)
    }

    private fun handleInvitingChange(teamEvent: TeamEvent) {
        timber.log.Timber.e("LISTENER INVITING CHANGE")
        // Only inviteMember and cancelInvitedMember events trigger a reload, and all other event
        // types are ignored.
        when (teamEvent.type) {
            TeamEvent.TeamEventType.inviteMember, TeamEvent.TeamEventType.cancelInvitedMember -> {
                timber.log.Timber.e("GET INVITED FROM DB")
                hideDialog()
            }
            else -> {
            }
        }
    }
}
