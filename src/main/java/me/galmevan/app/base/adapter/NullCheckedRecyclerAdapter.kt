/*
 * Sends lifecycle events to each holder, with the same order and callbacks as the other adapter
 * base. The holders here are BaseLifecycleViewHolder subclasses, and inflation is private. CREATE
 * goes out at creation, START on attach and STOP on detach, and recycling calls onRecycled.
 * Subclasses resolve the view type, the layout and the holder.
 */
package me.galmevan.app.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.trello.rxlifecycle2.android.ActivityEvent
import me.galmevan.app.base.holder.BaseLifecycleViewHolder

abstract class NullCheckedRecyclerAdapter<T : BaseLifecycleViewHolder<*>> : RecyclerView.Adapter<T>() {

    override fun onViewAttachedToWindow(holder: T) {
        super.onViewAttachedToWindow(holder)
        holder.dispatchLifecycle(ActivityEvent.START)
    }

    override fun onViewDetachedFromWindow(holder: T) {
        super.onViewDetachedFromWindow(holder)
        holder.dispatchLifecycle(ActivityEvent.STOP)
        // Runs only when no RecyclerView observes this adapter any more. The holder then
        // receives DESTROY.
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
        // The layout id is passed on to createViewHolder as well, so one subclass can build
        // different holders for different layouts.
        val holder = createViewHolder(inflateView(parent, layoutId), layoutId)
        holder.dispatchLifecycle(ActivityEvent.CREATE)
        return holder
    }

    private fun inflateView(group: ViewGroup, layoutId: Int): View {
        // attachToRoot false: RecyclerView attaches the inflated view itself.
        return LayoutInflater.from(group.context).inflate(layoutId, group, false)
    }

    protected abstract fun getLayoutId(viewType: Int): Int
    protected abstract fun createViewHolder(view: View, layoutId: Int): T
    protected abstract fun getViewType(position: Int): Int
}
