/*
 * Presenter that loads boards page by page for a search query. It uses followed boards when
 * BuildFlavor.followEnabled is set and all matching boards otherwise. Page 1 clears the list
 * first, while later pages show a load-more indicator that doOnEvent hides after success or error.
 */
package me.galmevan.app.board.list

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

class BoardListPresenter2(private val boardRepository: BoardRepository,
                          private val prefs: UserSessionManager): BasePresenter<BoardSearchView>(), BoardSearchPresenter {

    private var page = 1
    override fun getProgress(): Int = page
    override fun setProgress(progress: Int) {
        page = progress
    }
    val pageSize = 30

    override fun formatTitle(title: String): String {
        // The title is used as the lookup key into the session's scoped strings, not as text to
        // format.
        return prefs.getScopedString(title)
    }

    override fun openBoard(query: String) {
        if (progress == 1) {
            getViewBase().clearBoards()
        } else {
            getViewBase().showLoadingMore()
        }

        (if (BuildFlavor.followEnabled) boardRepository.fetchFollowedBoards(progress, pageSize, query)
        else boardRepository.fetchBoards(progress, pageSize, query))
                .observeOn(AndroidSchedulers.mainThread()).doOnEvent { _, _ ->
            if (progress == 1) {
                getViewBase().showBoardsEmpty()
            } else {
                getViewBase().hideLoadingMore()
            }
        }.subscribe({ boards ->
            if (boards.size < pageSize) getViewBase().showListEnd()
            getViewBase().showBoards(boards)
        }, {
            RxHelper.onError(getViewBase()).accept(it)
        }).let {
            addDisposable(it)
        }
    }

}
