/*
 * Drives an announcement screen on top of the shared conversation presenter, working on the thread
 * that the base class holds. Incoming messages get their unread store cleared, and unseen ones are
 * marked seen in the on-screen list. Announcements are posted, observed and refreshed through the
 * conversation repository, which is driven by thread events from the event bus. Each Rx
 * subscription is registered with addDisposable, and results are delivered to the view on the
 * Android main thread. loadThread replaces the current thread when the store has the requested id,
 * and only then sets the synced flag.
 */
package me.galmevan.app.announcements

import app.chat.data.BaseConversationPresenter
import app.media.MediaStorage
import app.message.processor.ChatSocketManager
import app.network.di.Config
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.sql.SQLException
import javax.inject.Named
import timber.log.Timber
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.model.User
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.receipt.ReceiptRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events2.ConversationEvent.ConversationEventType
import me.galmevan.app.announcements.AnnouncementPresenter2 as AnnouncementScreen

/**
 * Most dependencies are passed positionally to the base class, so the argument order must follow
 * its parameter list. The user DAO and the team member repository are kept here for the
 * selected-member and user calls.
 */
class AnnouncementPresenter(
    conversationRepository: ConversationRepository,
    messageRepository: MessageRepository,
    private val userRepository: UserDao,
    private val announcementRepository: TeamMemberRepository,
    settingRepository: SettingRepository,
    receiptRepository: ReceiptRepository,
    taskRepository: TaskRepository,
    userSessionManager: UserSessionManager,
    config: Config,
    notificationHelper: NotificationHelper,
    mediaStorage: MediaStorage,
    socketManager: ChatSocketManager,
    cache: okhttp3.Cache,
    @param:Named("cacheInterceptor") cacheInterceptor: okhttp3.Interceptor,
    @param:Named("offlineInterceptor") offlineInterceptor: okhttp3.Interceptor,
    downloader: com.liulishuo.okdownload.DownloadSerialQueue,
    threadId: String
) : BaseConversationPresenter<AnnouncementScreen>(
    conversationRepository, messageRepository, settingRepository,
    receiptRepository, taskRepository, userSessionManager, config,
    notificationHelper, mediaStorage, socketManager, cache,
    offlineInterceptor, cacheInterceptor, downloader, threadId
), AnnouncementView {

    /**
     * Takes whatever view the base class holds when this object is built; setView replaces it
     * later.
     */
    override var view: AnnouncementScreen? = super.view

    // Falls back to an empty user when none is stored
    override val currentUser: User
        get() = userRepository.currentUser ?: User()

    /**
     * Looks up the team member whose id is the current user's id, or the empty string when that id
     * is null, and stores it as the selected member; on SQLException the stack trace is printed
     * and the selection is left alone.
     */
    override fun hideLoading() {
        try {
            announcementRepository.setSelectedMember(announcementRepository.getTeamMember(currentUser.id ?: ""))
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * The list is read on the IO scheduler, and firstElement stops at the first incoming message,
     * so clearMessages runs at most once; a list with no inOutType 1 entry clears nothing.
     */
    override fun showPinnedAnnouncements(announcements: MutableList<Message>) {
        // Clear messages once an incoming message (inOutType 1) is present
        val disposable = Observable.defer { Observable.fromIterable(announcements) }
            .subscribeOn(Schedulers.io())
            .filter { it.inOutType == 1 }
            .firstElement()
            .subscribe(
                { messageRepository.clearMessages() },
                { throwable -> Timber.e(throwable.message) }
            )
        addDisposable(disposable)

        // Monitor thread events
        val eventDisposable = EventBus.consumerInstance()
            .consumeConversationThreadEvent()
            .filter { it.thread?.threadId == thread.threadId }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                when (event.type) {
                    // An announcement update starts a fresh observation of the thread's
                    // announcements, while a removal only asks the view to reload its list.
                    ConversationEventType.updateAnnouncement -> showEmptyAnnouncements()
                    ConversationEventType.removeAnnouncement -> getView()?.refreshList()
                    else -> {}
                }
            }, { throwable -> RxHelper.errorConsumer(view!!).accept(throwable) })

        addDisposable(eventDisposable)
    }

    override fun showAnnouncement(message: Message) {
        // Fails with a null-pointer exception if no view is attached when called, because of the
        // view!! arguments; on success the view finishes before it receives the returned
        // announcement.
        val announcementDisposable = threadRepository.postThreadAnnouncement(
            thread.threadId,
            message.messageType,
            message.id,
            message.serverID,
            message.message,
            null
        ).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(view!!, true, false))
            .subscribe(
                { announcement ->
                    getView()!!.finish()
                    getView()!!.showAnnouncement(announcement)
                },
                RxHelper.errorConsumer(view!!)
            )
        addDisposable(announcementDisposable)
    }

    /**
     * A non-null string is looked up as a user and that result is saved back; a null string passes
     * null to save.
     */
    override fun showToast(s: String?) {
        try {
            userRepository.save(s?.let { userRepository.findUser(it) })
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun showLoading() {}

    override fun updateMessage(message: Message) {}

    /**
     * The stored selection, which hideLoading sets, or an empty member when none is stored.
     */
    override fun getCurrentMember(): TeamMember = announcementRepository.getSelectedMember() ?: TeamMember()

    override fun showEmptyAnnouncements() {
        // Each announcement the repository emits for this thread is shown; errors reach the error
        // consumer only while a view is attached.
        val disposable = threadRepository.observeThreadAnnouncements(thread.threadId, 1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { announcement -> getView()?.showAnnouncement(announcement) },
                { throwable -> getView()?.let { RxHelper.errorConsumer(it).accept(throwable) } }
            )

        addDisposable(disposable)
    }

    override fun attachView(view: app.chat.ChatScreen, channel: String) {
        super.attachView(view, channel)
    }

    /**
     * The explicit JVM names keep these functions from clashing with the accessors generated for
     * the view property.
     */
    @JvmName("getAnnouncementScreen") fun getView(): AnnouncementScreen? = view

    @JvmName("setAnnouncementScreen") fun setView(view: AnnouncementScreen?) {
        this.view = view
    }

    /**
     * Only incoming messages not yet seen pass the filter; for each one the stored unread messages
     * are cleared and the list entry with the same id is copied with isSeen set to true.
     */
    override fun showAnnouncements(announcements: MutableList<Message>) {
        // Mark unseen incoming messages (inOutType 1) as seen
        val disposable = Observable.defer { Observable.fromIterable(announcements) }
            .subscribeOn(Schedulers.io())
            .filter { it.inOutType == 1 && !it.isSeen }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { message ->
                    Timber.e("SEND READ: ${message.message}")
                    messageRepository.clearMessages()
                    view!!.updateMessageInList(
                        null,
                        { it.id == message.id },
                        { it.apply { isSeen = true } },
                        true,
                        false,
                        message.id
                    )
                },
                { throwable -> Timber.e(throwable.message) }
            )
        addDisposable(disposable)
    }

    /**
     * A null title sends nothing; otherwise the request runs, then the view finishes and its list
     * is refreshed.
     */
    override fun showTitle2(s: String?) {
        s?.let { title ->
            threadRepository.sendThreadRequest(thread.threadId, title)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(view!!, true, false))
                .subscribe(
                    {
                        getView()!!.finish()
                        getView()!!.refreshList()
                    },
                    RxHelper.errorConsumer(view!!)
                )
                ?.let { addDisposable(it) }
        }
    }

    /** The thread store, as the base keeps it. */
    private val threadRepository: ConversationRepository
        get() = conversationRepository

    /**
     * Stays false until loadThread finds a stored thread.
     */
    private var synced = false

    override fun isSynced(): Boolean = synced

    /**
     * The stored thread with this id becomes the conversation's thread; an id not stored leaves
     * the thread as it was.
     */
    override fun loadThread(threadId: String) {
        // RxJava 2 does not allow fromCallable to yield null, so a missing thread becomes an empty
        // ConversationThread, and its empty id tells the subscriber that nothing was found.
        addDisposable(io.reactivex.Single.fromCallable { threadRepository.findThreadById(threadId) ?: me.galmevan.core.database.model.ConversationThread() }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ stored ->
                if (!stored.threadId.isNullOrEmpty()) {
                    setThread(stored)
                    synced = true
                }
            }, { throwable -> timber.log.Timber.e(throwable) }))
    }

    /**
     * A thread id other than the current thread's one loads that thread.
     */
    override fun setThreadId(threadId: String?) {
        // A null id, or the id of the thread already held, triggers no load.
        if (threadId != null && threadId != thread.threadId) loadThread(threadId)
    }

    /**
     * The owner closed the announcement with this id: it leaves the screen.
     */
    override fun markRead(announcementId: String) {
        // An empty id is ignored, so an announcement is only removed when a real id is given.
        if (announcementId.isNotEmpty()) view?.removeAnnouncement()
    }

    override fun fetchMessage(message: Message, source: String) {
        // The source argument is unused; the jump always uses the announcement load type.
        jumpToMessage(message, me.galmevan.core.util.Constants.LOAD_TYPE_ANNOUNCEMENT)
    }
}
