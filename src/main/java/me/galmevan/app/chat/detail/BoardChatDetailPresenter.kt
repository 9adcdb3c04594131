/*
 * Drives a board chat detail screen: it reads the current thread and selected board from the
 * repositories, runs board server calls through RxJava, and reports results on the main thread to
 * the attached BoardView. attach must run first, since it loads the chat setting and subscribes to
 * board events. Every subscription goes to addDisposable so the base presenter can dispose it.
 * Successful calls update the local board store and post a BoardEvent or ConversationEvent, and
 * incoming events for the same board id come back through handleBoardEvent to refresh the view.
 */
package me.galmevan.app.chat.detail

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Setting
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events.ReactiveLogger
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events2.BoardEvent
import me.galmevan.core.util.events2.BoardEvent.BoardEventType
import me.galmevan.core.util.events2.ConversationEvent.ConversationEventType
import java.sql.SQLException

class BoardChatDetailPresenter(
    private val settingRepository: SettingRepository,
    private val conversationRepository: ConversationRepository,
    private val boardRepository: BoardRepository
) : BasePresenter<BoardView>(), BoardPresenter {

    /**
     * Chat setting for the current thread, filled in by attach; it stays null before that, and
     * also when neither lookup finds a row.
     */
    var setting: Setting? = null

    override var view: BoardView? = super.view

    /**
     * Throws NullPointerException when no thread is current, so callers, attach included, need a
     * thread selected first.
     */
    override fun getThread(): ConversationThread =
        conversationRepository.currentThread ?: throw NullPointerException()

    override fun getBoard(): Board =
        boardRepository.selectedBoard ?: throw NullPointerException()

    /**
     * Re-fetches the board by id, then clears the cached boards and asks the view to show members;
     * failures go to the shared error consumer.
     */
    override fun toggleNotifications() {
        val sub = boardRepository.fetchBoard(board.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ board ->
                boardRepository.clearBoards()
                requireView().showMembers()
            }, { throwable ->
                RxHelper.errorConsumer(requireView()).accept(throwable)
            })
        addDisposable(sub)
    }

    /**
     * Sends the new title to the server through removeMember, with progress shown while
     * subscribed. On success it writes sender_affiliation both as a member field and on the board,
     * stores the board, then posts updateBoard so listeners read the new value.
     */
    override fun updateTitle(title: String?) {
        val sub = boardRepository.removeMember(board.id, title)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
            .subscribe({ response ->
                requireView().hideProgress()
                boardRepository.updateMemberField(board.id, "sender_affiliation", title)
                val board = this.board
                board.senderAffiliation = title
                boardRepository.insertBoard(board)
                EventBus.getInstance().post(BoardEvent.BoardEventType.updateBoard, this.board)
                requireView().showTitle(title)
            }, { throwable ->
                RxHelper.errorConsumer(requireView()).accept(throwable)
            })
        addDisposable(sub)
    }

    override fun detach() {
        super.detach()
    }

    override fun attach(view: Any, host: String) {
        super.attach(view, host)
        try {
            // Looks up the thread's own setting first and falls back to the "chat_setting_default"
            // row; a SQLException leaves setting as it was.
            setting = settingRepository.findSetting(thread.threadId)
            if (setting == null) {
                setting = settingRepository.findSetting("chat_setting_default")
            }
        } catch (e: SQLException) {
        }
        // Only events whose board id matches the selected board reach handleBoardEvent, on the
        // main thread.
        val sub = EventBus.consumerInstance()
            .consumeBoardEvent { event -> event.board.id == board.id }
            .compose(ReactiveLogger.debugOperator())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event -> handleBoardEvent(event) }, { throwable ->
                RxHelper.errorConsumer(view as BoardView).accept(throwable)
            })
        addDisposable(sub)
    }

    /**
     * Sends a board delete for the selected board id; on success it recounts threads for that id,
     * links the current thread into the board repository, posts updateRemoved and hides loading.
     */
    override fun refreshBoard() {
        val threadId = board.id
        if (threadId != null) {
            val sub = boardRepository.sendBoardDelete(threadId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .subscribe({ response ->
                    requireView().hideProgress()
                    if (board != null) {
                        conversationRepository.countThreadsByBoard(threadId)
                        val thread = thread
                        if (thread != null) {
                            boardRepository.linkThread(thread)
                        }
                        EventBus.getInstance().post(ConversationEventType.updateRemoved, this.thread)
                    }
                    requireView().hideLoading()
                }, RxHelper.errorConsumer(requireView()))
            sub?.let { addDisposable(it) }
        }
    }

    /**
     * Same success path as refreshBoard, but the server call is a leave request.
     */
    override fun loadBoard() {
        val threadId = board.id
        if (threadId != null) {
            val sub = boardRepository.sendLeaveRequest(threadId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .subscribe({ response ->
                    requireView().hideProgress()
                    if (board != null) {
                        conversationRepository.countThreadsByBoard(threadId)
                        val thread = thread
                        if (thread != null) {
                            boardRepository.linkThread(thread)
                        }
                        EventBus.getInstance().post(ConversationEventType.updateRemoved, this.thread)
                    }
                    requireView().hideLoading()
                }, RxHelper.errorConsumer(requireView()))
            sub?.let { addDisposable(it) }
        }
    }

    /**
     * Cached boards are cleared for every event type except updateRemovedFromBoard, then the view
     * is updated by type: for example updateAdmin clears the cache and calls showLoading, while
     * updateRemovedFromBoard only hides loading. A SQLException is printed and swallowed.
     */
    private fun handleBoardEvent(event: BoardEvent) {
        try {
            if (event.type !== BoardEventType.updateRemovedFromBoard) {
                boardRepository.clearBoards()
            }
            when (event.type) {
                BoardEventType.updateBoardProfile -> {
                    // For updateBoardProfile the cache is cleared a second time, after the common
                    // step above, before members are shown.
                    boardRepository.clearBoards()
                    requireView().showMembers()
                }
                BoardEventType.updateMemberCount, BoardEventType.updateRequestCount -> requireView().showRemoved()
                BoardEventType.updateAdmin -> requireView().showLoading()
                BoardEventType.updateRemovedFromBoard -> requireView().hideLoading()
                else -> Unit
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
}
