/*
 * Shows the team member list in a TeamView and keeps it current: members are read from the
 * repository, refreshed from the server on demand, and reloaded whenever the user repository
 * reports a change or a profile update event arrives. attach registers the presenter as a
 * UserChangeListener before the base attach, and detach removes it before the base detach, so
 * change callbacks arrive only while a view is attached.
 */
package me.galmevan.app.teammembers

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.database.dao2.UserRepositoryImpl.UserChangeListener
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events.ReactiveLogger
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events2.UserProfileEvent
import timber.log.Timber

class TeamMemberListPresenter(private val conversationRepository: ConversationRepository, private val teamMemberRepository: TeamMemberRepository, private val userRepository: UserDao, private val preferences: UserSessionManager) : BasePresenter<TeamView>(), TeamPresenter, UserChangeListener {

    override var view: TeamView? = super.view

    override fun loadTeam() {
        // The empty state shows only while the scoped flag is unset; setting the flag right after
        // means later calls skip it.
        if (!preferences.getScopedBoolean("CREATE_BOARD_TUTORIAL_STATE")) {
            requireView().showEmptyState()
            preferences.putScopedBoolean("CREATE_BOARD_TUTORIAL_STATE", true)
        }
    }

    override fun selectMembers() {
        // Fetches members from the server, then reloads the list through onDismiss instead of
        // using the returned members directly.
        val sub = teamMemberRepository.getMembersFromServer(100000, 1, "",false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ members ->
                onDismiss()
            }, RxHelper.errorConsumer(requireView()))
        addDisposable(sub)
    }

    /**
     * Reads team members asynchronously and shows them; errors are only logged by
     * LogErrorConsumer, so the view keeps its previous list.
     */
    override fun onDismiss() {
        val threadsSubscription = teamMemberRepository.getTeamMembersAsync()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ members ->
                requireView().showMembers(members)
            }, LogErrorConsumer)
        addDisposable(threadsSubscription)
    }

    override fun removeMember(member: TeamMember) {
        val recipient = member.user
        // Looks up the conversation thread with the member's user and hands it to showTeamThread;
        // on error, progress is hidden and the throwable is logged.
        val sub = conversationRepository.observeUserThread(recipient, 1)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
            .subscribe({ result ->
                requireView().hideProgress()
                requireView().showTeamThread(result)
            }, { throwable ->
                requireView().hideProgress()
                Timber.e(
                    throwable
                )
            })
        if (sub != null) {
            addDisposable(sub)
        }
    }

    override fun detach() {
        userRepository.removeListener(this)
        super.detach()
    }

    override fun attach(view: Any, host: String) {
        userRepository.addListener(this)
        super.attach(view, host)
        // Profile update events from the bus trigger the same reload path as repository user
        // changes.
        val sub = EventBus.getBus()
            .consumeFriend2 { userProfileEvent -> userProfileEvent.type === UserProfileEvent.UserProfileEventType.updateProfile }
            .compose(ReactiveLogger.debugOperator())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onUserChanged() }, RxHelper.errorConsumer(view as TeamView))
        addDisposable(sub)
    }

    /**
     * The reload is posted through handler; when handler is null the change is dropped.
     */
    override fun onUserChanged() {
        val currentHandler = handler
        currentHandler?.post { onDismiss() }
    }

    private object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            Timber.e(throwable)
        }
    }
}
