/*
 * Loads casts from the server one page at a time for a list screen, filtered by a search query.
 * The page counter behind getProgress and setProgress picks the page that filterCasts asks for. It
 * also picks between the first-page and load-more view calls, so callers set it before each call.
 * Every request's subscription goes to the base presenter's disposables.
 */
package me.galmevan.app.cast.list

import app.chat.BasePresenter
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

class CastListPresenter2(
    private val castRepository: CastService,
    private val prefs: UserSessionManager
) : BasePresenter<CastListView>(),
    CastListPresenter {

    private var page = 1
    override fun getProgress(): Int = page
    override fun setProgress(progress: Int) {
        page = progress
    }
    val pageSize = 30

    /**
     * Returns true only when the session's scoped TEAM_ROLE string equals "admin"; any other value
     * gives false.
     */
    override fun hasMoreCasts(): Boolean {
        val currentTeamRole = prefs.getScopedString("TEAM_ROLE")
        return currentTeamRole == "admin"
    }

    override fun filterCasts(query: String) {
        when (progress) {
            1 -> getViewBase().showLoading()
            else -> getViewBase().hideLoading()
        }

        val disposable = castRepository
            .getAllCastsFromServer(progress, pageSize, query)
            .toList()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnEvent({ casts, err ->
                when (progress) {
                    1 -> getViewBase().showError()
                    else -> getViewBase().showLoadMoreError()
                }
            })
            .subscribe({ casts ->
                if (casts.size < pageSize) {
                    getViewBase().hideLoadMore()
                }
                getViewBase().showCasts(casts)
            }, {
                RxHelper.onError(getViewBase()).accept(it)
            })

        addDisposable(disposable)
    }
}
