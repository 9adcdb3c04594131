package me.galmevan.app.base.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import c.n.a.c_2
import c.n.a.e_2
import c.n.a.f.a_2
import me.galmevan.app.util.EmptyMarker

/**
 * The whole item view is the click target; the default onClick does nothing.
 */
abstract class BaseRecyclerViewHolder<T>(protected val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, EmptyMarker {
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

    protected val viewContext: Context
        get() = this.view.getContext()

    /**
     * Implementations may throw, so callers of bindData must handle exceptions.
     */
    @Throws(Exception::class)
    abstract fun bindData(item: T, position: Int)

    override fun onClick(view: View?) {}

    protected fun onDestroyed() {

    }
}
