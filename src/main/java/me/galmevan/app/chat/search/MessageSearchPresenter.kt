/*
 * Runs message search and thread lookup for a board. Both flows first call the socket manager's
 * searchMessages on the repository scheduler, then read from the local repositories and report to
 * the view on the main thread, hiding the loader when the stream ends. selectThread filters the
 * board's threads by verification and keeps them in threads. It then passes them to
 * showSearchResults, which pairs them with the board's messages.
 */
package me.galmevan.app.chat.search

import android.text.TextUtils
import app.chat.BasePresenter
import app.message.processor.ChatSocketManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

class MessageSearchPresenter
constructor(private val conversationRepository: ConversationRepository,
            private val messageRepository: MessageRepository,
            private val connection : ChatSocketManager,
            private val utils : UserSessionManager): BasePresenter<SearchView>(), SearchPresenter {

    // Holds the last filtered list from selectThread; showSearchResults works from its argument,
    // not from this field.
    private var threads: List<ConversationThread> = mutableListOf()

    override var view: SearchView? = super.viewObj

    public override var viewObj : SearchView?

        get() {
            return this.view;
        }
        set(value) {
            this.view = value;
        }

    public override fun searchMessages(board: String, query: String) {
        requireView().setLoading(true);
        // The socket result is ignored, and each emission triggers a local page fetch. Single
        // quotes in the query are doubled first, so it's becomes it''s. An empty page sets the
        // searching state instead of showing results.
        val subscription = connection.searchMessages(query, board)
            .subscribeOn(messageRepository.scheduler)
            .flatMap { messageRepository.fetchMessagesPage(board, query.replace("'", "''")) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { requireView().hideLoading() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ messages ->
                if (messages.size > 0) requireView().showMessageResults(messages) else requireView().setSearching(true)
            }, RxHelper.errorConsumer(requireView()))

        addDisposable(subscription)
    }

    public override fun selectThread(board: String) {

        // An empty board skips the request and leaves the loader untouched.
        if (!TextUtils.isEmpty(board)) {
            requireView().setLoading(true)
            val subscription = connection.searchMessages(board, "")
                .subscribeOn(messageRepository.scheduler)
                .flatMap {
                    // ThreadListIdentity returns the list unchanged, so flatMapIterable emits each
                    // thread for filtering. A thread with a null name always passes the filter.
                    conversationRepository.fetchThreadsByBoard(board).toObservable().flatMapIterable(ThreadListIdentity)
                        // unverified users don't get threads whose name mentions "pasien"
                        .filter { t: ConversationThread -> (utils.getScopedBoolean("IS_VERIFIED") || t.threadName?.toLowerCase()?.contains("pasien") != true) }
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess { sortedThreads: List<ConversationThread> ->
                            threads = sortedThreads
                        }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { requireView().hideLoading() }
                .subscribe({ filteredThreads ->
                    requireView().hideLoading()
                    showSearchResults(board, filteredThreads)
                }, RxHelper.errorConsumer(requireView()))

            addDisposable(subscription)

        }
    }

fun showSearchResults(board : String, threads: List<ConversationThread>) {
    // Example: zero threads and zero pairs set searching to true, then take the else branch. Two
    // threads and zero pairs set it to false and show both lists.
    val subscription = messageRepository.observeMessagePairs(board)
        .doOnSuccess { messageList -> requireView().setSearching(threads.size + messageList.size == 0) }
        .subscribe({ messageList ->

            if (threads.size + messageList.size > 0) {
                requireView().showSearchResults(threads, messageList)
            } else requireView().setSearching(true)

        }, RxHelper.errorConsumer(requireView()))

    addDisposable(subscription)

}
    private object ThreadListIdentity : Function<List<ConversationThread>, List<ConversationThread>> {
        override fun apply(conversationThreads: List<ConversationThread>): List<ConversationThread> {
            return conversationThreads
        }
    }
}
