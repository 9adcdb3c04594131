/*
 * Presenter that loads the team's apps in a single request with no paging and hands the list to
 * the view.
 */
package me.galmevan.app.board.list

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import me.galmevan.core.util.log.logE2
import me.galmevan.core.database.model.App
import me.galmevan.core.database.repository.app.AppRepository
import me.galmevan.core.util.events.RxHelper

class TeamAppsPresenter(private val appRepository: AppRepository): BasePresenter<BoardListView>(),
                                               BoardListPresenter {

    override fun searchBoards(query: String) {
        getViewBase().showEmptyResult()

        // doOnEvent calls showRefresh on the main thread after either success or error, before the
        // subscriber runs.
        appRepository.getTeamApps()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> getViewBase().showRefresh() }
                .subscribe({ apps: List<App> ->
                    getViewBase().showApps(apps)
                }, { error: Throwable ->
                    error.logE2()
                    // Errors are both logged and passed to the view's shared error handler.
                    RxHelper.onError(getViewBase()).accept(error)
                }).let { addDisposable(it) }
    }

}
