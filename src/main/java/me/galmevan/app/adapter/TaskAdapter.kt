/*
 * Shows Task rows in a RecyclerView, all in one layout, and gives each bound holder the
 * TaskAdapterListener for its taps. The rows live in a private LinkedList that is copied from the
 * constructor argument and later replaced as a whole by replaceTasks. The row style kept in
 * viewType is fixed at construction and passed to every TaskViewHolder.
 */
package me.galmevan.app.adapter

import android.view.View
import com.medupmessenger.R
import me.galmevan.app.base.adapter.BaseRecyclerAdapter
import me.galmevan.app.util.callback.TypedCallback
import me.galmevan.app.viewholder.TaskViewHolder
import me.galmevan.core.database.model.Task
import java.util.LinkedList

class TaskAdapter : BaseRecyclerAdapter<TaskViewHolder>, TypedCallback<Task> {
    private val tasks : LinkedList<Task>
    private val listener : TaskAdapterListener
    /**
     * Stays -1 when the adapter is built with the list constructor.
     */
    private var viewType = -1

    interface TaskAdapterListener : TaskViewHolder.OnTaskClickListener {

    }

    constructor(tasks : List<Task>?, listener: TaskAdapterListener) {
        // Copies the given list, so later changes to the caller's list do not show; null gives an
        // empty list.
        this.tasks = tasks?.let { LinkedList(it) } ?: LinkedList()
        this.listener = listener
    }

    constructor(listener: TaskAdapterListener, viewType: Int) : this(null, listener) {
        this.viewType = viewType
    }

    override fun getViewType(position: Int) = 0

    override fun getLayoutId(position: Int) = R.layout.view_task_row

    // Holders get the row style given at construction, not the requested view type.
    override fun createViewHolder(view: View, viewType: Int): TaskViewHolder = TaskViewHolder(view, this.viewType)

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.bindData(tasks[position], position)
        holder.listener = listener
    }

    /**
     * Payloads are ignored, so a partial update rebinds the whole row.
     */
    override fun onBindViewHolder(holder: TaskViewHolder, position: Int, payloads: MutableList<Any>) {
        onBindViewHolder(holder, position)
    }

    override fun getItemCount() = tasks.size

    fun replaceTasks(tasks: List<Task>?) {
        // A null list is ignored and the current rows stay as they are; an empty list clears them.
        if (null == tasks) return
        synchronized(this.tasks) {
            this.tasks.clear()
            this.tasks.addAll(tasks)
            notifyDataSetChanged()
        }
    }
}
