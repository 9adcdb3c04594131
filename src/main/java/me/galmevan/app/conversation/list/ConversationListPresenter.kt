/*
 * Presents the conversation thread list, using getViewBase() as the view for all work even though
 * a separate view field is kept. loadThreads reads the archived threads once and pushes them into
 * the view, with loading, refreshing and empty states around that. onLoadMore opens at most one
 * live subscription to the conversation thread event bus. handleEvent then applies each event to
 * the view's current list, looking up the position by list equality, so the view's list serves as
 * the state shared between events. openSearch resets four repositories without touching the view,
 * and refreshThreads is simply loadThreads again.
 */
package me.galmevan.app.conversation.list

import android.text.TextUtils
import app.media.MediaStorage
import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.sql.SQLException
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events2.ConversationEvent

class ConversationListPresenter(
    private val threadRepository: ConversationRepository,
    private val messageRepository: UserDao,
    private val draftRepository: TeamMemberRepository,
    private val syncRepository: BoardRepository,
    castService: CastService,
    messages: MessageRepository,
    mediaStorage: MediaStorage,
    userSessionManager: UserSessionManager,
    notificationHelper: NotificationHelper
) : BasePresenter<ThreadsView>(), ThreadsPresenter {

    private var threadsView: ThreadsView? = null

    /**
     * Holds the single event-bus subscription so onLoadMore does not stack duplicate listeners.
     */
    private var eventDisposable: Disposable? = null

    init {
        threadsView = super.view
    }

    fun currentView(): ThreadsView? {
        return threadsView
    }

    fun updateView(view: ThreadsView?) {
        threadsView = view
    }

    override fun loadThreads() {
        // Order on success: doOnSubscribe shows loading, appendThreads runs, then setRefreshing,
        // then hideLoading and showThreads. doFinally calls showEmpty after every termination or
        // disposal, success included.
        val d = threadRepository
            .observeArchivedThreads()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                RxHelper.boolSubscribeConsumer(
                    getViewBase(),
                    true,
                    false
                )
            )
            .doFinally(io.reactivex.functions.Action { getViewBase().showEmpty() })
            .doOnSuccess { threads ->
                getViewBase().appendThreads(threads)
                // Refreshing is turned on only for an empty result: 0 threads give true and 3 give
                // false.
                getViewBase().setRefreshing(threads.size == 0)
            }
            .subscribe({ threads ->
                getViewBase().hideLoading()
                getViewBase().showThreads(threads)
            }, RxHelper.errorConsumer(getViewBase()))
        addDisposable(d)
    }

    override fun onLoadMore() {
        // This is false when no subscription exists or the previous one is disposed. After an
        // error ends the stream, the next call subscribes again.
        if (eventDisposable?.isDisposed == false) return
        val d = EventBus
            .consumerInstance()
            .consumeConversationThreadEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.handleEvent(it) }) { RxHelper.errorConsumer(getViewBase()).accept(it) }
        eventDisposable = d
        addDisposable(d)
    }

    override fun openSearch() {
        // This only resets repository state; the list on screen stays as it is until the next load
        // or event.
        threadRepository.reloadThreads()
        messageRepository.refresh()
        draftRepository.clearSelectedMember()
        syncRepository.clearCache()
    }

    private fun removeThread(thread: ConversationThread) {
        val list = getViewBase().getThreads()
        // indexOf uses equality. Both an absent thread and a null list give -1, so nothing is
        // removed.
        val index = list?.indexOf(thread) ?: -1
        if (index > -1) getViewBase().removeThreadAt(index)
        val list2 = getViewBase().getThreads()
        // When the last thread has been removed, refreshing is switched on, matching what
        // loadThreads does for an empty result.
        if (list2 != null && list2.isEmpty()) {
            getViewBase().setRefreshing(true)
        }
    }

    // Moves an unclustered thread to the top of the list
    @Throws(SQLException::class)
    private fun handleClusterUpdate(event: ConversationEvent, index: Int) {
        // Acts only when clusterID is null or empty. A thread found at index 4 is removed there
        // and inserted at 0. With index -1, it is inserted at 0 without any removal.
        if (TextUtils.isEmpty(event.thread?.clusterID)) {
            if (index > -1) {
                getViewBase().removeThreadAt(index)
            }
            event.thread?.let { getViewBase().insertThreadAt(0, it) }
            getViewBase().setRefreshing(false)
        }
    }

    private fun handleEvent(event: ConversationEvent) {
        // A null index means the view has no list, and the event is dropped. A thread missing from
        // the list gives -1, and most branches still pass -1 along.
        val index = getViewBase().getThreads()?.indexOf(event.thread)
        if (index != null) {
            try {
                when (event.type) {
                    ConversationEvent.ConversationEventType.updateProfile, ConversationEvent.ConversationEventType.updateThread ->
                        try {
                            // The thread is removed from the repository before its row in the view
                            // is redrawn from the event's copy.
                            event.thread?.let { threadRepository.removeThread(it) }
                            event.thread?.let { getViewBase().updateThreadAt(index, it) }
                        } catch (e: SQLException) {
                            e.printStackTrace()
                        }

                    // Only a thread already in the list is touched. Its three unread fields are
                    // copied from the event onto the list's own instance, which is then redrawn.
                    ConversationEvent.ConversationEventType.updateUnread -> if (index > -1) {
                        val updatedProduct = event.thread
                        if (updatedProduct != null) {
                            getViewBase().getThreads()?.get(index)?.unreadCount = updatedProduct.unreadCount
                            getViewBase().getThreads()?.get(index)?.firstUnreadId = updatedProduct.firstUnreadId
                            getViewBase().getThreads()?.get(index)?.firstUnreadTimestamp = updatedProduct.firstUnreadTimestamp
                            getViewBase().getThreads()?.get(index)?.let { thread ->
                                thread.unreadCount = updatedProduct.unreadCount
                                thread.firstUnreadId = updatedProduct.firstUnreadId
                                thread.firstUnreadTimestamp = updatedProduct.firstUnreadTimestamp

                                getViewBase().updateThreadAt(index, thread)
                            }
                        }
                    }
                    // The row is first redrawn, then removed when the thread is of type 1 and has
                    // no latestChat.
                    ConversationEvent.ConversationEventType.updateLatest -> {
                        event.thread?.let { getViewBase().updateThreadAt(index, it) }
                        if (TextUtils.isEmpty(event.thread?.latestChat)
                            && event.thread?.type == 1
                        ) {
                            event.thread?.let { removeThread(it) }
                        }
                    }
                    ConversationEvent.ConversationEventType.other ->
                        try {
                            event.thread?.let {
                                threadRepository.removeThread(it)
                                getViewBase().updateThreadAt(index, it)
                            }
                        } catch (e: SQLException) {
                            e.printStackTrace()
                        }

                    ConversationEvent.ConversationEventType.updateCluster ->
                        try {
                            handleClusterUpdate(event, index)
                        } catch (e: SQLException) {
                            e.printStackTrace()
                        }

                    // A list-wide event discards incremental handling and reloads from the
                    // repository, as deletedUser does below.
                    ConversationEvent.ConversationEventType.updateListThread -> loadThreads()
                    // A new message moves an unclustered thread to the top just as updateCluster
                    // does, then resets the unread badge to 0.
                    ConversationEvent.ConversationEventType.newMessage -> {
                        try {
                            handleClusterUpdate(event, index)
                        } catch (e: SQLException) {
                            e.printStackTrace()
                        }
                        getViewBase().showUnreadCount(0)
                    }

                    ConversationEvent.ConversationEventType.updateRemoved -> event.thread?.let { removeThread(it) }
                    ConversationEvent.ConversationEventType.deletedUser ->
                        loadThreads()
                    else -> timber.log.Timber.e(event.type.toString())
                }
            } catch (e: Exception) {
                // Any exception from a branch is printed and swallowed here, so a single bad event
                // does not end the bus subscription.
                e.printStackTrace()
            }
        }
    }

    /** A refresh loads the stored threads again. */
    override fun refreshThreads() = loadThreads()
}
