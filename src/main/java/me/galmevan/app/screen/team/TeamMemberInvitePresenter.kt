/*
 * Sends a list of member invitations through the repository and handles the outcome on the main
 * thread. Success switches the view to its empty state and posts an inviteMember team event.
 * Failures are split by kind: HTTP errors that carry an error model go to showInputs instead of
 * showError.
 */
package me.galmevan.app.screen.team

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import app.chat.BasePresenter
import me.galmevan.core.database.team.TeamMemberRepository
import app.network.di.ApiException
import me.galmevan.core.network.model.response.InviteTeamMemberResponse
import me.galmevan.core.network.model.response.TeamResponse
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TeamEvent

class TeamMemberInvitePresenter(private val memberRepo: TeamMemberRepository)  : BasePresenter<MembersView>(), MembersPresenter {

    override var view: MembersView? = super.view

    override fun inviteMembers(members: List<String>) {
        addDisposable(memberRepo.inviteTeamMembers(members)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer<InviteTeamMemberResponse> {
                    // Loading is hidden first on both the success path and the error path.
                    getViewBase().hideLoading()
                    getViewBase().showEmptyState()
                    // TeamMemberPresenter's bus handler falls into its else branch for this event
                    // type.
                    EventBus.getInstance().post(TeamEvent.TeamEventType.inviteMember, TeamResponse())
                }, Consumer { throwable ->
                    getViewBase().hideLoading()
                    if (throwable is ApiException && throwable.kind == ApiException.Kind.HTTP) {
                        timber.log.Timber.e("RETROFIT EXCEPTION")
                        val errorModel = throwable.getErrorModel()
                        if (errorModel != null) {
                            // When the error model has null data nothing is shown, but the return
                            // still skips showError.
                            errorModel.data?.let { getViewBase().showInputs(it) }
                            return@Consumer
                        }
                        // HTTP errors without an error model fall back to showError.
                        getViewBase().showError(throwable)
                        return@Consumer
                    }
                    timber.log.Timber.e("NOT RETROFIT EXCEPTION")
                    getViewBase().showError(throwable)
                }))
    }


}
