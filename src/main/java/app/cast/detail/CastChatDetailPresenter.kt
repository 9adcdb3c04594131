/*
 * Runs the detail screen for the current cast. It reads the cast from CastService and the thread
 * from ConversationRepository, and runs three requests: fetch details, view count then remove, and
 * remote delete. attach has to run first, because it subscribes to bus events for the current cast
 * and hands that subscription to addDisposable, as each request does with its own. Each request
 * shows loading when it is subscribed, hides loading in doFinally after success or error, and
 * delivers its result on the main thread.
 */
package app.cast.detail

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.network.model.response.TeamResponse
import me.galmevan.core.util.events.ReactiveLogger
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.CastEvent
import me.galmevan.core.util.events2.CastEvent.CastEventType
import me.galmevan.core.util.events2.ConversationEvent.ConversationEventType
import me.galmevan.core.util.events2.TeamEvent.TeamEventType

class CastChatDetailPresenter(
    settingRepository: SettingRepository,
    private val threadRepository: ConversationRepository,
    private val castRepository: CastService
) : BasePresenter<CastChatDetailView>(), CastChatDetailContract {
    /**
     * Holds the screen that callbacks reach. Callbacks reach it only through null checks, so a
     * null view makes the streams finish without touching the UI.
     */
    override var view: CastChatDetailView? = null

    /**
     * Copies the base class view at construction time, and setScreen can replace it later.
     */
    init {
        this.view = super.view
    }

    override fun getScreen(): CastChatDetailView? {
        return this.view
    }

    fun setScreen(castChatView: CastChatDetailView?) {
        view = castChatView
    }

    override fun attach(view: Any, pubKey: String) {
        super.attach(view, pubKey)
        // The filter reads the current cast's id again for each event, so it follows later cast
        // changes. If no cast is current, an event passes only when its own cast id is also null.
        // In the error lambda, view is the attach parameter cast to CastChatDetailView, not the
        // field, so a parameter of any other type throws ClassCastException when an error arrives.
        val disposable: Disposable = EventBus.consumerInstance()
            .consumeCastEvent(Predicate<CastEvent> { event ->
                event
                    .cast
                    .id == getCast()?.id
            })
            .compose(ReactiveLogger.debugOperator())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                dispatchBusEvent(event)
            }, { RxHelper.errorConsumer(view as CastChatDetailView).accept(it) })
        addDisposable(disposable)
    }

    override fun detach() {
        super.detach()
    }

    private fun dispatchBusEvent(event: CastEvent) {
        // Clears the repository cache before any view callback runs for this event.
        castRepository.clearCache()
        // Every event type ends in updateCastDetails. Only updateAdmin also calls onAdminChanged,
        // and it does so before the details refresh.
        when (event.type) {
            CastEventType.updateAdmin -> {
                view?.onAdminChanged()
            }
            else -> {}
        }
        view?.updateCastDetails()
    }

    override fun getCast(): Cast? {
        return castRepository.getCurrentCast()
    }

    override fun getConversationThread(): ConversationThread {
        // Throws NullPointerException when the repository has no current thread. Inside the map
        // steps of removeCast and leaveConversation, that exception becomes a stream error and
        // onCastRemoved is skipped.
        return threadRepository.currentThread!!
    }

    fun loadCast() {
        // Without a current cast id, nothing is fetched and no loading is shown.
        val castId = getCast()?.id ?: return
        // The subscribe-time and error consumers are chosen once, from view as it is when the
        // chain is built, not when events arrive.
        val disposable = castRepository.fetchCastDetails(castId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(if (view != null) RxHelper.boolSubscribeConsumer(view!!, true, false) else null)
            .doFinally(Action {
                if (view != null) {
                    view?.hideLoading()
                }
            })
            .subscribe(Consumer<Cast> { cast ->
                castRepository.saveCast(cast)
                // The fetched cast is saved in the repository before the view is told to redraw,
                // so the redraw sees the saved copy through getCast.
                if (view != null) view?.updateCastDetails()
            }, if (view != null) RxHelper.errorConsumer(view!!) else null)
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * Queries the view count on the io scheduler. map then runs off the main thread: it calls
     * countThreadsByBoard for the current cast id and posts updateRemoved with the current thread,
     * then passes the count through unchanged. The main-thread subscriber ignores the count and
     * calls onCastRemoved.
     */
    fun removeCast() {
        val cast = getCast() ?: return
        val disposable =
            castRepository.getViewCount(cast)
                .subscribeOn(Schedulers.io())
                .map(Function { count ->
                    getCast()?.id?.let { threadRepository.countThreadsByBoard(it) }
                    // The post happens before the view hears onCastRemoved, so bus listeners learn
                    // of the removal first.
                    EventBus.producerInstance().post(ConversationEventType.updateRemoved, getConversationThread())
                    count
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(if (view != null) RxHelper.boolSubscribeConsumer(view!!, true, false) else null)
                .doFinally(Action {
                    if (view != null) {
                        view?.hideLoading()
                    }
                })
                .subscribe(Consumer {
                    if (view != null) view?.onCastRemoved()
                }, if (view != null) RxHelper.errorConsumer(view!!) else null)
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * Same shape as removeCast, but the source is deleteCastRemote and there is no subscribeOn, so
     * map runs on whatever thread the delete emits on.
     */
    fun leaveConversation() {
        val cast = getCast() ?: return
        val disposable =
            castRepository.deleteCastRemote(cast)
                .map(Function { result ->
                    getCast()?.id?.let { threadRepository.countThreadsByBoard(it) }
                    EventBus.producerInstance().post(ConversationEventType.updateRemoved, getConversationThread())
                    // Posts removeMember with an empty TeamResponse after updateRemoved, and both
                    // are posted before the view is told.
                    EventBus.producerInstance().post(TeamEventType.removeMember, TeamResponse())
                    result
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(if (view != null) RxHelper.boolSubscribeConsumer(view!!, true, false) else null)
                .doFinally(Action {
                    if (view != null) {
                        view?.hideLoading()
                    }
                })
                .subscribe(Consumer {
                    if (view != null) view?.onCastRemoved()
                }, if (view != null) RxHelper.errorConsumer(view!!) else null)
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * Each of these three contract methods forwards to one action: refresh loads, openCastDetail
     * removes, and onCastLoaded leaves the conversation.
     */
    override fun refresh() = loadCast()

    override fun openCastDetail() = removeCast()

    override fun onCastLoaded() = leaveConversation()
}
