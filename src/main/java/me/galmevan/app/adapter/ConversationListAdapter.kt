/*
 * Holds a mutable list of conversation threads for a RecyclerView and reports each change with the
 * matching notify call: a full refresh for setThreads, and single-row calls for inserts, updates
 * and removals. Every holder shares the disposable bag and the selectable flag given at
 * construction. Each holder receives the listener every time it is bound. Bind errors are logged,
 * not thrown.
 */
package me.galmevan.app.adapter

import android.view.View

import com.medupmessenger.R

import c.b.a.a.a_2

import me.galmevan.app.base.adapter.NullCheckedRecyclerAdapter
import me.galmevan.app.viewholder.ConversationThreadViewHolder
import me.galmevan.core.database.model.ConversationThread

class ConversationListAdapter(private val listener: ConversationListAdapter.ConversationListener?, private val disposableBag: a_2, private val selectable: Boolean) : NullCheckedRecyclerAdapter<ConversationThreadViewHolder>() {

    private var threads: MutableList<ConversationThread> = mutableListOf()

    interface ConversationListener : ConversationThreadViewHolder.ThreadActionListener

    /**
     * Returns the live list, not a copy. Changing it directly skips the notify calls, so the rows
     * can fall out of step with the data.
     */
    fun getThreads(): MutableList<ConversationThread> {
        return threads
    }

    fun setThreads(threads: List<ConversationThread>) {
        // Copies the input, so later changes the caller makes to its own list don't reach the
        // adapter.
        this.threads = threads.toMutableList()
        this.notifyDataSetChanged()
        timber.log.Timber.e("NOTIFY DATA SET CHANGED")
    }

    fun insertThread(position: Int, thread: ConversationThread) {
        this.threads.add(position, thread)
        notifyItemInserted(position)
    }

    fun updateThread(thread: ConversationThread, position: Int) {
        // A negative position, such as -1 from a failed indexOf, is ignored. A position at or past
        // the size throws.
        if (position < 0)
            return

        threads[position] = thread
        notifyItemChanged(position)
    }

    fun removeThread(thread: ConversationThread) {
        if (this.threads.isNotEmpty()) {
            // Matches by equals, so only the first equal thread is removed. A thread that isn't in
            // the list leaves it unchanged.
            val index = threads.indexOf(thread)
            if (index >= 0) {
                threads.removeAt(index)
                this.notifyItemRemoved(index)
            }
        }
    }

    fun removeThreadAt(position: Int) {
        this.threads?.let {
            it.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.view_conversation_list_row
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    override fun createViewHolder(view: View, viewType: Int): ConversationThreadViewHolder {
        return ConversationThreadViewHolder(view, disposableBag, this.selectable)
    }

    override fun onBindViewHolder(holder: ConversationThreadViewHolder, position: Int) {
        // The listener is handed over before the try, so it is set even if bind throws.
        holder.bindUntilEvent(listener)
        try {
            holder.bind(threads[position], position)
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }

    }

    override fun getItemCount(): Int {
        return threads.size
    }
}
