package me.galmevan.app.base.holder

import android.content.Context
import android.view.View
import c.n.a.c_2
import c.n.a.e_2
import c.n.a.f.a_2
import me.galmevan.app.util.EmptyMarker

/**
 * The whole item view is the click target; subclasses override onClick.
 */
abstract class BaseLifecycleViewHolder<T>(protected val view: View, disposableBag: c.b.a.a.a_2) : c.b.a.a.b_2(view, disposableBag), View.OnClickListener, EmptyMarker {
    protected val viewContext: Context
        get() = this.view.getContext()

    /**
     * bindUntilEvent builds from the events that dispatchLifecycle pushes here.
     */
    private val lifecycleSubject: e.c.n0.a_2<a_2> = e.c.n0.a_2.b()

    init {
        this.view.setOnClickListener(this)
    }


    fun onAttached() {

    }

    fun <K> bindUntilEvent(event: a_2): c_2<K> {
        return e_2.a(this.lifecycleSubject, event)
    }

    fun dispatchLifecycle(event: a_2) {
        // The event is emitted before the onDestroyed hook runs for DESTROY.
        this.lifecycleSubject.onNext(event)
        if (a_2.DESTROY == event) {
            this.onDestroyed()
        }
    }

    override fun onClick(view: View) {
        l.a.a_2.a("base default Acme Viewholder onclick event")
    }

    protected fun onDestroyed() {

    }
}
