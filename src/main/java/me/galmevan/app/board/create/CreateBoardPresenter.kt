/*
 * Presenter for the board-creation screen: it shows the signed-in user, creates a board from the
 * entered fields and, once the board exists, observes that board's conversation thread so the view
 * can show it. Results are moved to the main thread before they touch the view, and each
 * subscription is handed to addDisposable so the base presenter can release it. A separate path
 * turns search text into a send-enabled flag and a remaining-character count.
 */
package me.galmevan.app.board.create

import android.util.Pair
import app.chat.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File
import me.galmevan.core.util.log.logE2
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.events.RxHelper

class CreateBoardPresenter(private val conversationRepository: ConversationRepository,
                           private val boardRepository: BoardRepository,
                           private val userRepository: UserDao,
                           messageRepository: MessageRepository):
        BasePresenter<InviteView>(), InvitePresenter {

    override var view: InviteView? = super.view

    override fun onBoardCreated() {
        // selfRx may emit a null user; the let skips those emissions, so showUser only ever
        // receives a non-null value.
        addDisposable(userRepository.selfRx
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    user -> user?.let { getViewBase().showUser(it) }
                }, RxHelper.onError(getViewBase()))
        )
    }

    override fun createBoard(users: List<User>,
                             name: String,
                             description: String,
                             category: String,
                             isPrivate: Boolean,
                             avatar: File?,
                             cover: File?) {
        // Thread observation starts only from the success callback, because it needs the id and
        // name of the board the repository returns; a failed creation goes to the view's error
        // handler and no thread is requested.
        boardRepository.createBoard(users, name, description, category, isPrivate, avatar, cover)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.intSubscribeConsumer(getViewBase(), true, 1))
            .subscribe({
                addConversation(users, it)
            }, RxHelper.onError(getViewBase()))
            .let { addDisposable(it) }
    }

    fun addConversation(users: List<User>, board: Board) {
        val name = board.name
        val id = board.id
        // The returned subscription is kept only when it is non-null, and errors on this stream
        // are only logged by ErrorLogConsumer, not shown to the user.
        conversationRepository.observeThread(id, name, 2)
            .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ConversationThreadConsumer(name, this, board), ErrorLogConsumer)
            .let {
                if (it != null) addDisposable(it)
            }
    }

    override fun bindSearch(observable: Observable<CharSequence>) {
        addDisposable(observable.map(TextLengthMapper)
                .subscribe { pair ->
                    getViewBase().setSendEnabled(pair.first)
                    // The error slot shows how many of 32 characters remain, so typing 10
                    // characters shows "22".
                    getViewBase().showError((32 - pair.second.length).toString())
                })
    }

    // Grouping consumers here

    internal class ConversationThreadConsumer(title: String?,
                                              private val presenter: CreateBoardPresenter,
                                              board: Board) : Consumer<ConversationThread> {

        override fun accept(thread: ConversationThread) {
            presenter.getViewBase().showThread(thread)
        }
    }

    /* Just log errors */
    internal object ErrorLogConsumer : Consumer<Throwable> {

        override fun accept(e: Throwable) = e.logE2()
    }


    /* Pairs the text with whether it has the minimum length */
    internal object TextLengthMapper : Function<CharSequence, Pair<Boolean, CharSequence>> {

        override fun apply(t: CharSequence): Pair<Boolean, CharSequence> {
            // The flag comes from StringUtils.hasMinLength with a threshold of 3, and the
            // unchanged text is passed along so the subscriber can also measure its length.
            return Pair(StringUtils.hasMinLength(t.toString(), 3), t)
        }
    }
}
