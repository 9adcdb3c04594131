/*
 * Keeps a presenter's screen and an Rx lifecycle for it. attach stores the screen and its tag,
 * creates a main-looper WeakHandler and emits the presenter start event. detach clears held
 * subscriptions, drops the handler and the screen, and emits the stop event. Streams composed with
 * bindToLifecycle, toObservable or bindUntilEvent end on those events, and addDisposable collects
 * the subscriptions that detach clears. requireView throws until attach has run.
 */
package app.chat

import android.os.Looper
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.Observable
import me.galmevan.core.util.lifecycle.LifecycleEvent
import me.galmevan.core.util.lifecycle.PresenterLifecycle

open class BasePresenter<V : ChatScreen> : LifecycleProvider<Int>, Presenter<V> {

    /**
     * A BehaviorSubject replays its latest event, so a stream bound after attach still sees the
     * start event.
     */
    private val subject: io.reactivex.subjects.BehaviorSubject<Int> = io.reactivex.subjects.BehaviorSubject.create()

    /**
     * Created on the first addDisposable. detach only clears it, so the same composite takes new
     * subscriptions after a later attach.
     */
    private var disposables: io.reactivex.disposables.CompositeDisposable? = null
    open var view: V? = null
    /**
     * From Java the setter is reached as assignTitle.
     */
    @set:JvmName("assignTitle")
    var title: String? = null
    protected var handler: com.badoo.mobile.util.WeakHandler? = null
        private set

    /**
     * Another name for view; subclasses may keep the screen elsewhere by overriding both accessors.
     */
    open var viewObj: V?
        get() = view
        set(value) {
            view = value
        }


    override fun lifecycle(): Observable<Int> {
        // hide() lets callers observe events without being able to push their own.
        return subject.hide()
    }

    override fun <T> bindUntilEvent(event: Int): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(subject, event)
    }

    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return PresenterLifecycle.bindToPresenter(subject)
    }

    open fun detach() {
        clearDisposables()
        handler = null
        view = null
        // The screen is already null when stop is emitted, so a bound stream that delivers in
        // between finds no screen.
        subject.onNext(LifecycleEvent.PRESENTER.stop())
    }

    override fun detachView() {
        detach()
    }

    override fun attachView(view: ChatScreen, tag: String) {
        attach(view, tag)
    }

    open fun requireView(): V {
        // Throws NullPointerException when no screen is attached, including after detach.
        return view!!
    }

    /**
     * The attached screen, like requireView: throws when none is attached.
     */
    open fun getViewBase(): V {
        return requireView()
    }

    override fun getScreen(): V? {
        return view
    }

    protected fun clearDisposables() {
        disposables?.clear()
    }

    /**
     * The screen bases pass themselves, so view must be a V.
     */
    override fun attach(view: Any, name : String) {
        @Suppress("UNCHECKED_CAST")
        this.view = view as V
        this.title = name
        // Each attach creates a new handler and detach drops it, so handler is null outside an
        // attach/detach pair.
        handler = com.badoo.mobile.util.WeakHandler(Looper.getMainLooper())
        subject.onNext(LifecycleEvent.PRESENTER.start())
    }

    protected fun addDisposable(disposable: io.reactivex.disposables.Disposable) {
        if (disposables == null) {
            disposables = io.reactivex.disposables.CompositeDisposable()
        }
        disposables!!.add(disposable)
    }

    /**
     * The transformer of bindToLifecycle, under the name the presenters compose their requests
     * with: the stream is ended when the presenter is detached.
     */
    fun <T> toObservable(): LifecycleTransformer<T> = bindToLifecycle()

    /**
     * The attached screen, as a property: requireView().
     */
    val requireView: V
        get() = requireView()
}
