/*
 * Loads a message's read receipts, stores their count on the message and shows them. It also
 * registers the presenter with the socket manager's foreground state. markReceipt asks for
 * receipts by type and message, and falls back to the per-message fetch on error. Either way, what
 * reaches the view is the per-message result. attach registers after the base attach, and detach
 * unregisters after the base detach.
 */
package me.galmevan.app.chat.receipt

import app.chat.BasePresenter
import app.message.processor.ChatSocketManager
import app.message.processor.LifecycleState as ForegroundListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import me.galmevan.core.database.receipt.ReceiptRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.events.RxHelper
import timber.log.Timber

class ReceiptPresenter2
constructor(private val receiptRepository: ReceiptRepository,
            private val messageRepository: MessageRepository,
            private val eventBus: ChatSocketManager) : BasePresenter<ReceiptView>(), ReceiptPresenter, ForegroundListener {

    override var view: ReceiptView? = super.viewObj

    public override var viewObj : ReceiptView?

        get() {
            return this.view;
        }
        set(value) {
            this.view = value;
        }

    public override fun markReceipt(receiptType: String?, messageId: String?) {

        // The flatMap drops whatever the first fetch returns, so the per-message fetch runs once
        // after a success, or twice after an error.
        val subscription = receiptRepository.fetchReceipts(receiptType, messageId)
            .onErrorResumeNext { _: Throwable -> receiptRepository.fetchReceiptsByMessage(messageId) }
            .flatMap { receiptRepository.fetchReceiptsByMessage(messageId) }
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, true))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dataSnapshot ->

                if (messageId != null) messageRepository.updateMessageField(messageId, "read_counter", dataSnapshot.size)
                // Example: five receipts store read_counter 5 before the list is shown; a null
                // messageId skips that write, but the list is still shown.
                requireView().hideLoading()
                requireView().showReceipts(dataSnapshot)

            }, { error ->
                view?.hideLoading()
                // Errors are only logged, and the loader is hidden through the nullable view.
                ErrorLogger.accept(error)
            })

        addDisposable(subscription)
    }

    public override fun detach() {
        super.detach()
        eventBus.onBackground(this)
    }

    public override fun attach(activity: Any, identifier: String) {
        super.attach(activity!!, identifier!!)
        eventBus.onForeground(this)

    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Timber.e(it)
        }
    }
}
