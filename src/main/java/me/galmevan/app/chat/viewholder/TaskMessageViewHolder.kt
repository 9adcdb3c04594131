package me.galmevan.app.chat.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.medupmessenger.R
import me.galmevan.app.ui.view.ConversationTextView
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.Task

/**
 * A received task row (view_conversation_received_assign_task_row): the task's title and
 * description in a preview box. A tap opens the task; a long press opens the message actions.
 */
class TaskMessageViewHolder(itemView: View, threadType: Int) : ConversationBalloonHolder(itemView, threadType) {

    private var listener: TaskMessageListener? = null

    fun setListener(listener: TaskMessageListener?) {
        this.listener = listener
    }

    override fun bindData(message: Message?, position: Int) {
        super.bindData(message, position)
        val bound = message ?: return
        itemView.findViewById<TextView>(R.id.txtPreviewTitle)?.text = bound.taskTitle
        // A missing description shows the no-description text.
        itemView.findViewById<TextView>(R.id.txtPreviewDescription)?.text =
            if (TextUtils.isEmpty(bound.taskDescription)) context().getString(R.string.no_description) else bound.taskDescription
        itemView.findViewById<ConversationTextView>(R.id.balloon_text)?.setText(context().getString(R.string.task_details))
        for (id in intArrayOf(R.id.urlPreviewLayout, R.id.balloon_text, R.id.txtPreviewTitle, R.id.txtPreviewDescription)) {
            itemView.findViewById<View>(id)?.let {
                it.setOnClickListener { openTask() }
                it.setOnLongClickListener(this)
            }
        }
    }

    /**
     * The task as the message carries it; the task screen loads the rest.
     */
    private fun openTask() {
        val m = message
        listener?.onTaskChanged(Task().apply {
            id = m.taskID
            title = m.taskTitle
            description = m.taskDescription
            dueDate = m.taskDueDate
            assigneeCount = m.taskAssigneesCount
        })
    }

    override fun onLongClick(v: View?): Boolean {
        val current = listener ?: return false
        current.onMessageClickedAt(message, position_)
        return true
    }
}
