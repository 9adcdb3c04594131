/*
 * Drives a chat screen on top of BaseConversationPresenter, which receives almost every
 * dependency, while this class keeps only the user and app repositories for itself. It holds its
 * own view reference, filled from the base's view at construction and replaced through updateView.
 * The message operations run Rx pipelines that read on the io scheduler, and each subscription is
 * handed to addDisposable. The repository calls catch SQLException and only print the stack trace,
 * so the caller never sees the failure.
 */
package me.galmevan.app.conversation.chat

import app.network.di.Config
import app.media.MediaStorage
import app.chat.data.BaseConversationPresenter
import app.message.processor.ChatSocketManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import java.sql.SQLException
import javax.inject.Named
import me.galmevan.core.database.model.App
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.User
import me.galmevan.core.database.repository.app.AppRepository
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.receipt.ReceiptRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus

class ChatPresenter(
    conversationRepository: ConversationRepository,
    messageRepository: MessageRepository,
    private val userRepository: UserDao,
    private val appRepository: AppRepository,
    settingRepository: SettingRepository,
    receiptRepository: ReceiptRepository,
    taskRepository: TaskRepository,
    userSessionManager: UserSessionManager,
    config: Config,
    notificationHelper: NotificationHelper,
    mediaStorage: MediaStorage,
    chatSocketManager: ChatSocketManager,
    okHttpClient: okhttp3.Cache,
    @Named("cacheInterceptor") cacheInterceptor: okhttp3.Interceptor,
    @Named("offlineInterceptor") offlineInterceptor: okhttp3.Interceptor,
    downloadManager: com.liulishuo.okdownload.DownloadSerialQueue,
    mediaDirName: String
) : BaseConversationPresenter<MessagesView>(
    conversationRepository,
    messageRepository,
    settingRepository,
    receiptRepository,
    taskRepository,
    userSessionManager,
    config,
    notificationHelper,
    mediaStorage,
    chatSocketManager,
    okHttpClient,
    offlineInterceptor,
    cacheInterceptor,
    downloadManager,
    mediaDirName
), MessagesPresenter {

    /**
     * Separate from super.view, and changed only by updateView; onNewMessages still goes through
     * the base's view.
     */
    private var messagesView: MessagesView? = null

    init {
        // Copies whatever super.view holds at construction; later changes to the base's view do
        // not reach this field.
        messagesView = super.view
    }

    fun currentView(): MessagesView? {
        return messagesView
    }

    fun updateView(view: MessagesView?) {
        messagesView = view
    }

    override fun loadMessages() {
    }

    override fun getApp(): App? {
        return appRepository.getCurrentApp()
    }

    override fun loadOlderMessages() {
        try {
            // getCurrentUser2 never returns null, so with no stored user this is the id of a
            // freshly constructed User.
            val user = getCurrentUser2().id
            // The app is looked up by the current user's id and written straight back through
            // saveApp.
            val _app = appRepository.findAppById(user)

            appRepository.saveApp(_app)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

    }

    fun getCurrentUser2(): User {
        val currentUser = userRepository.getCurrentUser()
        // Falls back to an empty User so callers can read fields without a null check.
        return currentUser ?: User()
    }

    override fun retryMessages(messages: MutableList<Message>) {
        // Because of defer, the list is read when the subscription starts. firstElement stops at
        // the first message with inOutType 1, so clearMessages runs at most once: types [0, 1, 1]
        // give one call, and [0, 0] give none.
        val oDisposable = Observable.defer {
            Observable.fromIterable(messages)
        }
            .subscribeOn(Schedulers.io())
            .filter { it.inOutType == 1 }
            .firstElement()
            .subscribe({ messages2 -> messageRepository.clearMessages() }) { onError ->
                timber.log.Timber.e(onError.message)
            }
        addDisposable(oDisposable)

        // Only events whose thread id equals this presenter's thread id pass the filter, and
        // subscribe() is given no handler.
        val tDisposable = EventBus
            .consumerInstance()
            .consumeConversationThreadEvent()
            .filter { t -> t.thread?.threadId == thread.threadId }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
        addDisposable(tDisposable)
    }

    override fun sendText(text: String?) {
        try {
            // Null text skips the lookup, so save receives null.
            val _user = if (text != null) userRepository.findUser(text) else null
            userRepository.save(_user)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun updateMessage(message: Message) {
    }

    override fun onNewMessages(messages: MutableList<Message>) {
        // Every incoming message with inOutType 1 that is not yet seen is handled one at a time on
        // the main thread. For three such messages, clearMessages runs three times.
        val oDisposable = Observable.defer {
            Observable.fromIterable(messages)
        }
            .subscribeOn(Schedulers.io())
            .filter { it.inOutType == 1 }
            .filter { !it.isSeen }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message ->
                timber.log.Timber.e("SEND READ: " + message.message)

                messageRepository.clearMessages()
                 // This uses the base's view and asserts it is non-null. If it is null, the
                 // exception thrown inside onNext is routed by RxJava to the error consumer, which
                 // logs it and ends the stream.
                 view!!.updateMessageWhere(null, { t -> t!!.id == message.id },
                    { t ->  t!!.isSeen = true
                    t
                    }, true, false, message.id )
            }) { onError ->
                timber.log.Timber.e(onError.message)
            }
        addDisposable(oDisposable)
    }


    /**
     * Removes the stored thread with this id; an unknown id removes nothing.
     */
    override fun deleteThread(threadId: String?) {
        // A null id does nothing and skips the repository.
        if (threadId == null) return
        try {
            conversationRepository.findThreadById(threadId)?.let { conversationRepository.removeThread(it) }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
}
