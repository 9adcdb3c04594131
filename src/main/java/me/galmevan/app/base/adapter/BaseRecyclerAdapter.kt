/*
 * Turns RecyclerView adapter callbacks into lifecycle events for each view holder, so a holder can
 * tie its streams to its own lifetime. Creating a holder sends CREATE, attaching it to the window
 * sends START, detaching sends STOP, and recycling calls onRecycled. Subclasses supply three
 * mappings: position to view type, view type to layout id, and inflated view to holder.
 * onCreateViewHolder runs the last two in that order.
 */
package me.galmevan.app.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.trello.rxlifecycle2.android.ActivityEvent
import me.galmevan.app.base.holder.BaseRecyclerViewHolder

abstract class BaseRecyclerAdapter<T : BaseRecyclerViewHolder<*>> : RecyclerView.Adapter<T>() {

    override fun onViewAttachedToWindow(holder: T) {
        super.onViewAttachedToWindow(holder)
        holder.dispatchLifecycle(ActivityEvent.START)
    }

    override fun onViewDetachedFromWindow(holder: T) {
        super.onViewDetachedFromWindow(holder)
        holder.dispatchLifecycle(ActivityEvent.STOP)
        // hasObservers is false once no RecyclerView observes this adapter, and only then is
        // DESTROY dispatched to the holder.
        if (!hasObservers()) holder.dispatchLifecycle(ActivityEvent.DESTROY)
    }

    override fun onViewRecycled(holder: T) {
        super.onViewRecycled(holder)
        holder.onRecycled()
    }

    override fun getItemViewType(position: Int): Int {
        return getViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T {
        val layoutId = getLayoutId(viewType)
        val holder = createViewHolder(inflateView(parent, layoutId), layoutId)
        // CREATE is sent before the holder is returned, so it always comes before the START sent
        // on attach.
        holder.dispatchLifecycle(ActivityEvent.CREATE)
        return holder
    }

    protected fun inflateView(group: ViewGroup, layoutId: Int): View {
        // With attachToRoot set to false, the parent only supplies layout params, and RecyclerView
        // adds the view itself.
        return LayoutInflater.from(group.context).inflate(layoutId, group, false)
    }

    protected abstract fun getLayoutId(viewType: Int): Int
    protected abstract fun createViewHolder(view: View, layoutId: Int): T
    protected abstract fun getViewType(position: Int): Int
}
