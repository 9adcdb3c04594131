/*
 * Each of the four actions runs one repository or cast service Rx call and observes the result on
 * the Android main thread. On subscribe it passes the subscription to
 * RxHelper.boolSubscribeConsumer with the view, and in doFinally it calls hideLoading. Success
 * goes to showInfo and errors go to RxHelper.onError. Every subscription goes through
 * addDisposable, so the base presenter holds it. The two board actions read the selected board,
 * while the two cast actions read the current cast.
 */
package me.galmevan.app.board.cast

import io.reactivex.android.schedulers.AndroidSchedulers
import app.chat.BasePresenter
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.util.events.RxHelper

class BoardCastPresenter(private val castRepo: CastService,
                private val boardRepo: BoardRepository) : BasePresenter<InfoView>(), InfoPresenter  {

    override fun loadInfo() {
        // With no selected board, or a board whose id is null, the let block is skipped, so
        // nothing is requested and the view gets no loading or info call.
        boardRepo.getSelectedBoard()?.id?.let {
            addDisposable(boardRepo.fetchBoardName(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposable -> RxHelper.boolSubscribeConsumer<Any>(getViewBase(), true, false).accept(disposable) }
                    .doFinally { getViewBase().hideLoading() }
                    .subscribe({ view -> getViewBase().showInfo(view) }, { error -> RxHelper.onError(getViewBase()).accept(error) }))
        }
    }

    override fun refreshInfo() {
        boardRepo.getSelectedBoard()?.id?.let {
            addDisposable(boardRepo.fetchBoardAvatar(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposable -> RxHelper.boolSubscribeConsumer<Any>(getViewBase(), true, false).accept(disposable) }
                    .doFinally { getViewBase().hideLoading() }
                    .subscribe({ view -> getViewBase().showInfo(view) }, { error -> RxHelper.onError(getViewBase()).accept(error) }))
        }
    }

    override fun openSettings() {
        // With no current cast the request is still made, with an empty string as the id.
        addDisposable(castRepo.getCastLink(castRepo.getCurrentCast()?.id ?: "")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable -> RxHelper.boolSubscribeConsumer<Any>(getViewBase(), true, false).accept(disposable) }
                .doFinally { getViewBase().hideLoading() }
                .subscribe({ view -> getViewBase().showInfo(view) }, { error -> RxHelper.onError(getViewBase()).accept(error) }))
    }

    override fun exitBoard() {
        // This is the same chain as openSettings; only the cast service call differs.
        addDisposable(castRepo.revokeCastLink(castRepo.getCurrentCast()?.id ?: "")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable -> RxHelper.boolSubscribeConsumer<Any>(getViewBase(), true, false).accept(disposable) }
                .doFinally { getViewBase().hideLoading() }
                .subscribe({ view -> getViewBase().showInfo(view) }, { error -> RxHelper.onError(getViewBase()).accept(error) }))
    }

}
