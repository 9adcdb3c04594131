/*
 * Drives a screen that lists a cast's subscribers. It pages them from the cast service, reloads
 * when a matching cast event arrives on the event bus, and unsubscribes one member by updating
 * tags. The current cast is whatever the service holds, so setCast must run before subscribe or
 * unsubscribe, which both read its id with !!. The page counter picks the first-page or load-more
 * view calls, and every Rx subscription is added to the base presenter's disposables.
 */
package me.galmevan.app.cast.subscriber

import app.chat.BasePresenter
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.CastSubscriber
import me.galmevan.core.database.model.User
import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.ReactiveLogger
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.CastEvent

class CastSubscriberPresenter(
        private val castRepository: CastService,
        private val userRepository: UserDao,
        teamMemberRepository: TeamMemberRepository
) : BasePresenter<CastSubscribersView>(), CastSubscribersPresenter{

    companion object {
        var defaultState: Int = 2
        val noneState = 0

        /** The subscriber list's filter: everyone. */
        fun noneFilter(): Int = noneState

        /** The subscriber list's filter: the cast's admins only. */
        fun adminFilter(): Int = 1
    }

    private var page = 1
    override fun getProgress(): Int = page
    override fun setProgress(progress: Int) {
        page = progress
    }
    val pageSize = 30

    /**
     * Falls back to an empty Cast when the service holds none; its id can then be null, so a cast
     * must be saved before subscribe or unsubscribe.
     */
    override fun getCast(): Cast =
            castRepository.getCurrentCast() ?: Cast()

    override fun getCurrentUser(): User {
        return userRepository.getCachedUser()
    }

    /**
     * Listens only to cast events whose cast id equals the current cast's id. Each one clears the
     * service cache and reloads with a null filter and an empty sort. Errors on this stream are
     * only logged through ErrorConsumer.
     */
    override fun refresh() {
        val disposable = EventBus.consumerInstance()
                .consumeCastEvent {
                    it.cast.id == this.getCast().id
                }
                .compose(ReactiveLogger.debugOperator())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ event: CastEvent ->
                    castRepository.clearCache()
                    this.subscribe(null, "")
                    getViewBase().showLoading()
                }, ErrorConsumer)
        addDisposable(disposable)
    }

    override fun setCast(cast: Cast) {
        castRepository.saveCast(cast)
    }

    override fun subscribe(filter:String?, sortBy:String?) {
        when (progress) {
            1 -> getViewBase().showEmptyState()
            else -> getViewBase().showLoadMore()
        }

        // A null filter or sortBy is sent as an empty string; the request asks for page progress
        // with pageSize (30) entries.
        val disposable = castRepository
                .getSubscribers2(getCast().id!!, progress, pageSize, filter ?: "", sortBy ?: "")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnEvent({ list,err ->
                    when (progress) {
                        1 -> getViewBase().hideLoading()
                        else -> getViewBase().showLoadMoreError()
                    }
                })
                .subscribe({ subscribers ->
                    when {
                        // Fewer results than pageSize, for example 7, mark the last page and hide
                        // load-more; exactly 30 leaves it visible.
                        subscribers.size < pageSize -> getViewBase().hideLoadMore()
                        else -> {}
                    }
                    val filteredSubscriber = subscribers
                    getViewBase().showSubscribers(filteredSubscriber)
                }, {
                    RxHelper.onError(getViewBase()).accept(it)
                })

        addDisposable(disposable)
    }

    override fun unsubscribe(subscriber: CastSubscriber) {
        // The tag update runs on the IO scheduler and its result is handled on the main thread;
        // view!! throws if no view is attached.
        val disposable = castRepository.updateCastTags(
                getCast().id!!,
                listOf(subscriber.userId!!),
                CastRepositoryImpl.AffiliationLevel.unsubscribeTag()
        )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(view!!, true, false))
                .subscribe({
                    // On success only the local subscriber object is marked unsubscribed and
                    // redrawn; the list is not reloaded.
                    subscriber.affiliation = CastRepositoryImpl.AffiliationLevel.unsubscribedAffiliation()
                    view!!.hideProgress()
                    view!!.showSubscriber(subscriber)
                    view!!.showError()
                }, RxHelper.onError(view!!))

        addDisposable(disposable)
    }
}
