/*
 * Holds rows for a RecyclerView and redraws the whole list after every change. Items can be
 * appended, or inserted with the full list then re-sorted by the shared default comparator. There
 * is one more row than items, and each row is bound only with the fixed label, its position and
 * the row listener.
 */
package me.galmevan.app.adapter

import android.view.View
import com.medupmessenger.R
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.viewholder.AddMemberViewHolder
import me.galmevan.core.util.ComparatorUtils
import java.util.ArrayList
import java.util.Collections

/**
 * [AddableSortedAdapter] Helper class for Adding rows in sorted based.
 *
 */
open class AddableSortedAdapter<T> protected constructor(private val rowListener: RowListener,
                                                         private val label: String) : BaseRecyclerAdapter<BaseRecyclerViewHolder<*>>() {

    /**
     * Changed only by the methods below, and each of them redraws the list afterwards.
     */
    private var items: MutableList<T> = ArrayList()

    protected fun getItems(): List<T> = items

    fun appendItem(obj: T) {
        this.items.add(obj)
        notifyDataSetChanged()
    }

    fun addSorted(obj: T) {
        this.items.add(obj)
        // The whole list is re-sorted on each insert, so the order also covers items that
        // appendItem added out of place.
        Collections.sort(this.items, ComparatorUtils.defaultComparator() as Comparator<in T>)
        notifyDataSetChanged()
    }

    fun removeItem(obj: T) {

        // Removes only the first equal element; if none matches, the list stays the same but is
        // still redrawn.
        this.items.remove(obj)
        notifyDataSetChanged()
    }

    override fun getViewType(position: Int) = Defaults.defaultViewType

    override fun getLayoutId(viewType: Int) = R.layout.view_add_member_row

    /**
     * With three items this reports four rows, positions 0 to 3.
     */
    override fun getItemCount() = this.items.size + 1

    override fun createViewHolder(view: View, viewType: Int): BaseRecyclerViewHolder<*> = AddMemberViewHolder<T>(view)

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<*>, position: Int) {

        try {
            (holder as AddMemberViewHolder<*>).bind(label, position)
        } catch (ex: Exception) {
            // A failed bind is only printed, so the listener below is still attached.
            ex.printStackTrace()
        }

        (holder as AddMemberViewHolder<*>).setListener(rowListener)
    }

    /**
     * Callback method for notifying [AddableSortedAdapter.RowListener]
     */
    interface RowListener : AddMemberViewHolder.OnAddMemberClickListener

    companion object Defaults {
        private val defaultViewType = 0x16
    }

}
