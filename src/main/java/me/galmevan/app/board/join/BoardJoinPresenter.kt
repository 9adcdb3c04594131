/*
 * Presenter that drives a board settings view through reactive repository calls. Every method
 * except isNameAvailable subscribes to a repository stream and delivers results on the Android
 * main thread. doFinally hides the view's progress whether the stream succeeds, fails or is
 * disposed, and errors are handed to RxHelper.errorConsumer. Each subscription is registered with
 * addDisposable on the base presenter. saveBoard and leaveBoard chain into deleteBoard after
 * posting an updateListThread event, so a successful fetch there starts a second request that ends
 * in showThread.
 */
package me.galmevan.app.board.join

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events2.ConversationEvent

class BoardJoinPresenter(
        private val threadRepository: ConversationRepository,
        private val boardRepository: BoardRepository
) : BasePresenter<BoardSettingsView>(), BoardSettingsPresenter {

    /**
     * Fetches board detail by name and shows it after mapping with ModelMapper.mapBoard;
     * requireView() is read again in each callback rather than captured once.
     */
    override fun updateName(name: String) {
        val disposable = boardRepository.fetchBoardDetail(name)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .doFinally { requireView().hideProgress() }
                .subscribe({
                    requireView().showBoard(ModelMapper.mapBoard(it))
                }, {
                    RxHelper.errorConsumer(requireView()).accept(it)
                })
        addDisposable(disposable)
    }

    override fun saveBoard(name: String, board: Board) {
        val disposable = boardRepository.fetchThread(name)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .doFinally { requireView().hideProgress() }
                .subscribe({
                    // The event is posted before deleteBoard is called, so listeners receive the
                    // fetched thread before the follow-up request begins.
                    EventBus.getInstance().post(ConversationEvent.ConversationEventType.updateListThread, it)
                    deleteBoard(board)
                }, {
                    RxHelper.errorConsumer(requireView()).accept(it)
                })
        addDisposable(disposable)
    }

    override fun deleteBoard(board: Board) {
        // Only this chain sets subscribeOn(Schedulers.io()); the other chains set no subscribe
        // scheduler.
        val disposable = threadRepository.observeThread(board.id, board.name, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .doFinally { requireView().hideProgress() }
                .subscribe({
                    requireView().showThread(it, false)
                }, {
                    RxHelper.errorConsumer(requireView()).accept(it)
                })
        addDisposable(disposable)
    }

    /**
     * Same flow as saveBoard, except the thread is fetched by board id rather than by a name.
     */
    override fun leaveBoard(board: Board) {
        val disposable = boardRepository.fetchBoardThread(board.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .doFinally { requireView().hideProgress() }
                .subscribe({
                    EventBus.getInstance().post(ConversationEvent.ConversationEventType.updateListThread, it)
                    deleteBoard(board)
                }, {
                    RxHelper.errorConsumer(requireView()).accept(it)
                })
        addDisposable(disposable)
    }

    override fun isNameAvailable(name: String): Boolean {
        // Runs synchronously on the caller's thread with no scheduler, and returns true whenever
        // findThreadById gives a non-null result.
        return threadRepository.findThreadById(name) != null
    }
}
