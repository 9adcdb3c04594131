/*
 * Backs a cast editing screen: it looks up a cast by name, saves a cast and opens its conversation
 * thread, and resolves a thread for an existing cast. Each action is one Rx chain whose
 * subscription shows the view's progress and passes errors to RxHelper. Each chain is added to the
 * base presenter's disposables. Saving also posts team and thread-list events on the event bus.
 */
package me.galmevan.app.cast.thread

import app.chat.BasePresenter
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.network.model.response.TeamResponse
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.ConversationEvent
import me.galmevan.core.util.events2.TeamEvent

class CastThreadPresenter(
    private val conversationThreadRepository: ConversationRepository,
    private val castRepository: CastService
) : BasePresenter<CastEditView>(), CastEditPresenter {

    override fun updateCastName(name: String) {
        // Maps the service response to a Cast model before showing it; hideProgress in doFinally
        // runs after success, error or disposal.
        val disposable = castRepository.checkCast(name)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
            .doFinally({ getViewBase().hideProgress() })
            .subscribe({ castResponse ->
                getViewBase().showCast(ModelMapper.mapCast(castResponse))
            }, {
                RxHelper.onError(getViewBase()).accept(it)
            })

        addDisposable(disposable)
    }

    override fun deleteCast(cast: Cast) {
        // Asks for the conversation thread for this cast's id and name with the argument 5, on the
        // IO scheduler, and shows its link with false as the flag; saveCast passes true.
        val disposable = conversationThreadRepository
            .observeThread(cast.id, cast.name, 5)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(super.getViewBase(), true, false))
            .doFinally {
                super.getViewBase().hideProgress()
            }
            .subscribe({
                super.getViewBase().showThreadLink(it, false)
            }, RxHelper.onError(super.getViewBase()))

        addDisposable(disposable)
    }

    override fun isNameValid(name: String): Boolean {
        // True when the repository finds a thread whose id equals the given name; false when it
        // returns null.
        val foundThread = conversationThreadRepository.findThreadById(name)
        return foundThread != null
    }

    override fun saveCast(cast: Cast) {
        // The thread lookup starts only after the subscribe call succeeds; toSingle turns it into
        // a Single so flatMap can chain it.
        val disposable = castRepository.subscribe(cast)
            .flatMap {
                conversationThreadRepository
                    .observeThread(cast.id, cast.name, 5)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).toSingle()
            }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(RxHelper.boolSubscribeConsumer(super.getViewBase(), true, false))
            .doFinally({ super.getViewBase().hideProgress() })
            .subscribe({ thread: ConversationThread ->
                EventBus.producerInstance().post(TeamEvent.TeamEventType.updateMember, TeamResponse())
                EventBus.producerInstance().post(
                    ConversationEvent.ConversationEventType.updateListThread, thread
                )
                super.getViewBase().showThreadLink(thread, true)
            }, RxHelper.onError(super.getViewBase()))

        addDisposable(disposable)
    }
}
