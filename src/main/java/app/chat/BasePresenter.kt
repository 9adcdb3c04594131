package app.chat

import android.os.Looper
import c.n.a.b_2
import c.n.a.c_2
import me.galmevan.core.util.lifecycle.PresenterLifecycle

open class BasePresenter<V : ChatScreen> : b_2<Int> {

    private val subject: e.c.n0.a_2<Int> = e.c.n0.a_2.b()

    private var disposables: e.c.e0.a_2? = null
    open var view: V? = null
    open var title: String? = null
    protected var handler: c.a.a.a.a_2? = null
        private set


    override fun <T> E(): c_2<T> {
        return PresenterLifecycle.mapLifecycle(subject)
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
        disposables?.a()
    }

    open fun attach(view: V, name : String) {
        this.view = view
        this.title = name
        handler = c.a.a.a.a_2(Looper.getMainLooper())
    }

    protected fun addDisposable(disposable: e.c.e0.b_2) {
        if (disposables == null) {
            disposables = e.c.e0.a_2()
        }
        disposables!!.b(disposable)
    }
}
