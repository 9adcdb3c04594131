package me.galmevan.app.base.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import me.galmevan.app.util.EmptyMarker

/**
 * The whole item view is the click target; the default onClick does nothing.
 */
abstract class BaseRecyclerViewHolder<T>(protected val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, EmptyMarker {
    private val lifecycleSubject: io.reactivex.subjects.BehaviorSubject<ActivityEvent> = io.reactivex.subjects.BehaviorSubject.create()

    init {
        this.view.setOnClickListener(this)
    }

    fun onAttached() {

    }

    fun <K> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<K> {
        return RxLifecycle.bindUntilEvent(this.lifecycleSubject, event)
    }

    fun dispatchLifecycle(event: ActivityEvent) {
        // The event is emitted before the onDestroyed hook runs for DESTROY.
        this.lifecycleSubject.onNext(event)
        if (ActivityEvent.DESTROY == event) {
            this.onDestroyed()
        }
    }

    protected val viewContext: Context
        get() = this.view.getContext()

    /**
     * Implementations may throw, so callers of bindData must handle exceptions.
     */
    @Throws(Exception::class)
    open fun bindData(item: T, position: Int) = bind(item, position)

    override fun onClick(view: View?) {}

    protected fun onDestroyed() {

    }

    /**
     * The holder is going back to the pool; subclasses release what they bound.
     */
    open fun onRecycled() {}

    /**
     * The form the adapters call, with a nullable item: binds through bindData when there is an
     * item. Holders that take null items themselves override it.
     */
    @Throws(Exception::class)
    open fun bind(data: T?, position: Int) {
        if (data != null) bindData(data, position)
    }
}

