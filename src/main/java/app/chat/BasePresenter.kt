package app.chat

import android.os.Looper
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import me.galmevan.core.util.lifecycle.PresenterLifecycle

open class BasePresenter<V : ChatScreen> : LifecycleProvider<Int> {

    private val subject: io.reactivex.subjects.BehaviorSubject<Int> = io.reactivex.subjects.BehaviorSubject.create()

    private var disposables: io.reactivex.disposables.CompositeDisposable? = null
    open var view: V? = null
    open var title: String? = null
    protected var handler: com.badoo.mobile.util.WeakHandler? = null
        private set


    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return PresenterLifecycle.bindToPresenter(subject)
    }

    open fun detach() {
        clearDisposables()
        handler = null
        view = null
    }

    open fun requireView(): V {
        return view!!
    }

    protected fun clearDisposables() {
        disposables?.clear()
    }

    open fun attach(view: V, name : String) {
        this.view = view
        this.title = name
        handler = com.badoo.mobile.util.WeakHandler(Looper.getMainLooper())
    }

    protected fun addDisposable(disposable: io.reactivex.disposables.Disposable) {
        if (disposables == null) {
            disposables = io.reactivex.disposables.CompositeDisposable()
        }
        disposables!!.add(disposable)
    }
}
