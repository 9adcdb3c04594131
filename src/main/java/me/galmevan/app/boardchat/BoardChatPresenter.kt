/*
 * Drives a board conversation screen on top of the shared conversation presenter. Each board
 * request goes through the board repository as an Rx stream whose result is delivered on the
 * Android main thread to the attached view, and every subscription is handed to addDisposable. The
 * selected board that the repository keeps is shared state: currentBoard, getBoard and
 * isThreadReady read it, and onBusEvent asks the repository to reload it. Board events from the
 * event bus are split by two filters, with removal events subscribed in attachView and all others
 * in hideProgress, and both paths end in onBusEvent. Several methods dereference view with !!, so
 * they expect a view to be attached.
 */
package me.galmevan.app.boardchat

import app.media.MediaStorage
import app.message.processor.ChatSocketManager
import app.network.di.Config
import app.chat.data.BaseConversationPresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.sql.SQLException
import java.util.concurrent.Callable
import javax.inject.Named
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.receipt.ReceiptRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.BoardEvent
import me.galmevan.core.util.events2.BoardEvent.BoardEventType

/**
 *
 * Presenter for a board conversation: loads the board, its members and its announcement
 *
 */
class BoardChatPresenter(
        conversationRepository: ConversationRepository,
        messageRepository: MessageRepository,
        settingRepository: SettingRepository,
        receiptRepository: ReceiptRepository,
        private val boardRepository: BoardRepository,
        taskRepository: TaskRepository,
        userSessionManager: UserSessionManager,
        config: Config,
        notificationHelper: NotificationHelper,
        mediaStorage: MediaStorage,
        chatSocketManager: ChatSocketManager,
        imService: okhttp3.Cache,
        @Named("cacheInterceptor")
        oldChatClient: okhttp3.Interceptor,
        @Named("offlineInterceptor")
        chatClient: okhttp3.Interceptor,
        downloader: com.liulishuo.okdownload.DownloadSerialQueue,
        groupTitle: String
) : BaseConversationPresenter<BoardView>(conversationRepository,
        messageRepository,
        settingRepository,
        receiptRepository,
        taskRepository,
        userSessionManager,
        config,
        notificationHelper,
        mediaStorage,
        chatSocketManager,
        imService,
        chatClient,
        oldChatClient,
        downloader, groupTitle),BoardPresenter {


    /**
     * Overrides the base property with the value super.view holds when the presenter is
     * constructed.
     */
    override var view: BoardView? = super.view

    override fun refreshBoard() {
        // Reads the board for the current thread on an IO thread. A missing row becomes an empty
        // Board, so the stream never emits null and the flatMap decides whether a fetch is needed.
        val boardLoadObservable = Single
                .fromCallable(Callable<Board> {
                    var board = boardRepository.findBoardById(thread.threadId)
                    if (board == null) board = Board()
                    board
                }).flatMap(Function<Board, Single<Board>> { board ->
                    if (board.id.isNullOrEmpty() || "non-db-saved-field" == board.id) {
                        // board is missing or not stored yet: load it through the repository
                        boardRepository.fetchBoard(thread.threadId)
                    } else {
                        // A stored board with a real id is used as is, and no fetch is made.
                        Single.just(board)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // save board
                    boardRepository.insertBoard(it)
                    // The insert runs on the main thread, because it follows observeOn. The view
                    // is told only after the board has been written back.
                    view!!.showBoardLeft()
                }, Consumer<Throwable> { RxHelper.errorConsumer(view!!).accept(it) }
                )

        // The subscription is registered with the base presenter so it is released together with
        // the others.
        addDisposable(boardLoadObservable)
    }

    override fun loadThread(thread: ConversationThread) {
        // Only threads of type 2 load board members, and any other type returns before
        // subscribing. Both updateMessage and loadThread(threadId) rely on this check.
        if (thread.type != 2) return
        // load the board members and show them
        val boardMembersObservable: Disposable = boardRepository.getAllBoardMembers(thread.threadId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { boardMembers ->
                    this.view!!.showBoardMembers(boardMembers)
                }, BoardMembersErrorLogger)
        // The member subscription has no subscribeOn here, so it runs on whatever scheduler the
        // repository stream already uses.
        addDisposable(boardMembersObservable)
    }

    override fun currentBoard(): Board {
        // Throws when no board is selected. Callers that then find a board with a null id still
        // return early through their own checks.
        return boardRepository.getSelectedBoard()!!
    }

    /** The board once loaded, null before it is (the screen reads it as optional). */
    override fun getBoard(): Board? = boardRepository.getSelectedBoard()

    override fun hideProgress() {
        super.hideProgress()
        // Listens to every board event except removal. Each call to hideProgress adds another
        // listener alongside any earlier ones, and each listener is disposed through
        // addDisposable.
        val busListener = EventBus.consumerInstance()
                .consumeBoardEvent(NotRemovedFromBoardFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BoardEvent> { id: BoardEvent -> onBusEvent(id) }, BusErrorLogger2)
        addDisposable(busListener)

    }

    override fun searchMessages(pattern: String) {
        // Without a board id, no request is sent.
        val boardId = currentBoard().id ?: return
        val requestObservable: Disposable?
        val request = boardRepository.sendJoinRequest(boardId, pattern)
        requestObservable = request.observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(view!!, true, false))
                .subscribe(Consumer { baseResponse ->
                    view?.hideLoading()
                    view?.hideAnnouncement()
                }
                ) { e: Throwable? -> RxHelper.errorConsumer(view!!).accept(e) }
        // The subscription is always non-null here, so the safe call always registers it.
        requestObservable
                ?.let { addDisposable(it) }
    }

    override fun updateMessage(message: Message) {
        // only messages of type 202 reload the board members
        if (message == null || message.messageType != 202) return
        // With no current thread, nothing is reloaded, and loadThread still applies its own type 2
        // check.
        val thread = thread ?: return
        loadThread(thread)
    }

    override fun loadAnnouncement() {
        val boardId = currentBoard().id ?: return
        // Errors go to the view's error consumer only when a view is attached. Success replaces
        // the shown announcement.
        val announcementObservable: Disposable? = boardRepository.fetchAnnouncement(boardId, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ChatAnnouncement> { chatAnnouncement ->
                    view?.showAnnouncement(chatAnnouncement)
                }, Consumer { e ->
                    view?.let { RxHelper.errorConsumer(it).accept(e) }
                })
        announcementObservable
                ?.let { addDisposable(it) }
    }

    override fun attachView(v: BoardView, protocolType: String?) {
        super.attachView(v, protocolType)
        // Only removal events are handled by this listener, from the moment a view is attached.
        val busListener: Disposable = EventBus.consumerInstance()
                .consumeBoardEvent(RemovedFromBoardFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BoardEvent> { id: BoardEvent -> onBusEvent(id) }, BusErrorLogger)
        addDisposable(busListener)
    }

    override fun handleMessage(message: Message) {
        // Returns before any request when the selected board has no id.
        val boardId = currentBoard().id ?: return
        val requestObservable: Disposable?
        val announcementPostObservable = boardRepository.postAnnouncement(boardId,
                message.messageType, message.id, message.serverID, message.message, null)
                .observeOn(AndroidSchedulers.mainThread())
        // Posts the message's type, ids and text as the board announcement. doOnSubscribe puts the
        // view into its loading state before the request, and the returned announcement is shown
        // once loading is hidden.
        requestObservable = announcementPostObservable
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(view!!, true, false))
                .subscribe(Consumer { chatAnnouncement ->
                    view!!.hideLoading()
                    view!!.showAnnouncement(chatAnnouncement)
                },
                        RxHelper.errorConsumer(view!!)
                )
        requestObservable
                ?.let { addDisposable(it) }
    }


    override fun moveMessageToThread(message: Message, thread: ConversationThread) {
        // nothing is moved while the current board is silenced
        if (currentBoard().isSilenced) return
        // The base presenter performs the move only when the board is not silenced.
        super.moveMessageToThread(message, thread)
    }

    private fun onBusEvent(event: BoardEvent) {
        try {
            // Profile, board, silence, admin and member-count changes reload the members and the
            // selected board, refresh the conversation, then redraw the toolbar and the board
            // info.
            when (event.type) {
                BoardEventType.updateBoardProfile,
                BoardEventType.updateBoard,
                BoardEventType.updateSilence,
                BoardEventType.updateAdmin,
                BoardEventType.updateMemberCount -> {
                    loadThread(thread)
                    conversationUpdater.refresh()
                    boardRepository.reloadSelectedBoard()
                    view!!.refreshToolbar()
                    view!!.refreshBoardInfo()
                }
                // A request-count change does the same work except reloading the members.
                BoardEventType.updateRequestCount -> {
                    conversationUpdater.refresh()
                    boardRepository.reloadSelectedBoard()
                    view!!.refreshToolbar()
                    view!!.refreshBoardInfo()
                }
                // Removal arrives here only through the attachView listener, because the
                // hideProgress listener filters it out.
                BoardEventType.updateRemovedFromBoard -> view!!.onRemovedFromBoard()
                BoardEventType.updateAnnouncement -> loadAnnouncement()
                BoardEventType.removeAnnouncement -> view!!.hideAnnouncement()
                else -> {
                }
            }
        } catch (e: SQLException) {
            // Only SQLException is caught and printed, so other exceptions leave onBusEvent
            // uncaught.
            e.printStackTrace()
        }
    }


    /**
     * The screen is set up again for the thread now on screen: the announcement of the board shown
     * before leaves the bar until this board's one is loaded.
     */
    override fun leaveBoard() {
        view?.removeAnnouncement()
    }

    /**
     * True once the repository holds a selected board, which is the same condition currentBoard
     * needs to avoid failing.
     */
    override fun isThreadReady(): Boolean = boardRepository.getSelectedBoard() != null

    /**
     * The stored thread with this id has its members loaded; a thread not stored yet is fetched
     * first.
     */
    override fun loadThread(threadId: String) {
        // An unknown id yields an empty ConversationThread whose blank threadId triggers the
        // fetch. The resulting thread then goes to loadThread(thread), so members load only for
        // type 2 threads.
        addDisposable(Single.fromCallable { conversationRepository.findThreadById(threadId) ?: ConversationThread() }
                .flatMap { stored ->
                    if (stored.threadId.isNullOrEmpty()) boardRepository.fetchThread(threadId) else Single.just(stored)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ConversationThread> { loadThread(it) }, BoardMembersErrorLogger))
    }

    /**
     * The owner closed the announcement with this id: it leaves the screen.
     */
    override fun markRead(announcementId: String) {
        // An empty id leaves the announcement on screen.
        if (announcementId.isNotEmpty()) view?.removeAnnouncement()
    }

    /** Sets the board's self-destruct timer on the server; a refusal is shown as an error. */
    override fun setSelfDestroyTimer(timerMillis: Long) {
        // currentBoard throws before any request if no board is selected. Success hides the
        // progress indicator.
        addDisposable(boardRepository.setSelfDestroyTimer(currentBoard().id, timerMillis)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.hideProgress() }, RxHelper.errorConsumer(view!!)))
    }
}
