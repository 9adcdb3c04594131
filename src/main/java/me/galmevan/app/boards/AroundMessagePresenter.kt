/*
 * Shows a board of the messages around a selected message in a conversation thread, reusing the
 * shared conversation presenter for its socket, repositories and caches. Cast and board lookups go
 * straight to their repositories. selectMessage opens the board in the view, fetches the
 * surrounding messages over the chat socket in the background, and delivers them on the main
 * thread. The view is always read null-safely, so after it detaches each UI call does nothing.
 */
package me.galmevan.app.boards

import java.util.concurrent.TimeUnit
import javax.inject.Named
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.receipt.ReceiptRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import app.media.MediaStorage
import app.chat.data.BaseConversationPresenter
import app.network.di.Config
import app.message.processor.ChatSocketManager

class AroundMessagePresenter(private val boardRepository: BoardRepository,
                             private val castRepository: CastService,
                             chatSocket: ChatSocketManager,
                             conversationRepository: ConversationRepository,
                             messageRepository: MessageRepository,
                             settingRepository: SettingRepository,
                             receiptRepository: ReceiptRepository,
                             taskRepository: TaskRepository,
                             userPrefs: UserSessionManager,
                             config: Config,
                             notificationHelper: NotificationHelper,
                             mediaStorage: MediaStorage,
                             clientC: okhttp3.Cache,
                             @Named("cacheInterceptor") cacheInterceptor: okhttp3.Interceptor,
                             @Named("offlineInterceptor") offlineInterceptor: okhttp3.Interceptor,
                             downloadManager: com.liulishuo.okdownload.DownloadSerialQueue, userId: String):
    BaseConversationPresenter<BoardView>(
        conversationRepository,
        messageRepository,
        settingRepository,
        receiptRepository,
        taskRepository,
        userPrefs,
        config,
        notificationHelper,
        mediaStorage,
        chatSocket,
        clientC,
        offlineInterceptor,
        cacheInterceptor, downloadManager, userId), BoardPresenter {

    // The nullable result comes straight from CastService.getCachedCast, with no other source
    // tried here.
    override fun findCast(castID: String): Cast? {
        return castRepository.getCachedCast(castID)
    }

    override fun findBoard(boardID: String): Board? {
        return boardRepository.findBoardById(boardID)
    }

    override fun selectMessage(thread: ConversationThread, message: Message, old: Int) {
        view?.openBoard()
        // toList gathers every emitted message into one list, so the 30 second timeout covers the
        // whole fetch rather than each message. A null thread ID is sent as an empty string. The
        // request runs on the IO scheduler and its result is observed on the main thread.
        val disp = wsConnection.getAroundMessages(thread.threadId ?: "", thread.threadType,
                message.serverID, ChatSocketManager.featureTopic, 1, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).toList().timeout(30L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnEvent(io.reactivex.functions.BiConsumer<List<Message>, Throwable> { _, _ -> view?.closeBoard() })
                .subscribe(io.reactivex.functions.Consumer<List<Message>> { messages ->
                    view?.showBoardMessages(messages)
                    // closeBoard has already run by this point, because doOnEvent fires on both
                    // success and error before either consumer runs.
                    view?.hideLoading()
                },
                        io.reactivex.functions.Consumer<Throwable> { error ->
                            timber.log.Timber.e(error)
                            view?.hideLoading()
                            // Reached on socket errors and also on a TimeoutException when the
                            // list is not complete within 30 seconds.
                            view?.showErrorMessage("LOAD AROUND MESSAGE ERROR", error.message)
                        })
        // The subscription is registered with the base presenter's disposables rather than held
        // here.
        addDisposable(disp)
    }

    override fun attachView(mvpView: BoardView, threadId: String?) {
        super.attachView(mvpView, threadId)
    }

    override fun showTitle(title: String) {
    }

    override fun updateMessage(message: Message) {
    }

    override fun refreshList() {
    }

    override fun enableInput() {
    }

    override fun stopRecording() {
    }
}
