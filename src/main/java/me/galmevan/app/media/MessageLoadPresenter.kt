package me.galmevan.app.media

import app.chat.BasePresenter
import app.media.MediaStorage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.File
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

class MessageLoadPresenter(private val messageRepository: MessageRepository,
                           private val prefs: UserSessionManager,
                           mediaStorage: MediaStorage,
                           private val threadId: String) : BasePresenter<MessageView>(),
        MessagePresenter {

    override var view: MessageView? = super.view

    override fun getDraftMessage(): String? {
        return prefs.getScopedString("USER_NAME")
    }

    /**
     * Shows the thread's photos and videos (messageType is the thread's type, as the viewer passes it), excluding messageId. Unless
     * skipFileDownloadCheck is true, messages whose media file does not exist on disk are dropped.
     * The query uses threadKey, but file paths are built from the constructor's threadId. The path
     * also takes the view's context, which is null once the view is gone.
     */
    override fun sendMessage(threadKey: String, messageId: String, offset: Long, messageType: Int, skipFileDownloadCheck: Boolean) {
        val disposable = messageRepository.observeMessagesByType(threadKey, messageType)
                .observeOn(Schedulers.io())
                .filter (Predicate{message : Message ->
                    (skipFileDownloadCheck ||
                            File(MediaStorage.getFilePath(message, threadId, view?.getContext())).exists()) && message.id != messageId
                                    })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action{getViewBase().clearComposer()})
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(
                        Consumer { getViewBase().showMessage(it) },
                        RxHelper.onError(getViewBase())
                        , RxHelper.completeAction(getViewBase())
                )


        addDisposable(disposable)
    }
}
