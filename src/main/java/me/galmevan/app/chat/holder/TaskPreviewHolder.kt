/*
 * Binds a sent message that previews a task. bind sizes the preview card to two thirds of the
 * screen width, fills the title and description from the message, and wires clicks and long
 * presses. A tap on the card or on the balloon text builds a Task from the message's task fields
 * and passes it to the TaskListener set through setConversation or setListener. Long presses on
 * any of the four inner views go to onLongClick.
 */
package me.galmevan.app.chat.holder

import android.app.Activity
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.medupmessenger.R

import kotlinx.android.extensions.LayoutContainer

import com.medupmessenger.R.id as ViewIds
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.Task

class TaskPreviewHolder(override val containerView: View, roomType: Int) : SentMessageHolder(containerView, roomType),
                                                                   LayoutContainer {

    /**
     * Null until setConversation or setListener is called; handlers use ?., so events before that
     * are dropped.
     */
    private var taskListener: TaskListener? = null

    /**
     * Builds a fresh Task from the bound message on each call, so it reflects the message at click
     * time; the result is the same as onBalloonClick.
     */
    fun onUrlPreviewClick() {
        taskListener?.onTaskChanged(Task().apply {
            id = message.taskID
            title = message.taskTitle
            description = message.taskDescription
            dueDate = message.taskDueDate
            assigneeCount = message.taskAssigneesCount
        })
    }

    /**
     * Always consumes the long press, even when no listener is set.
     */
    override fun onLongClick(view: View): Boolean {
        taskListener?.onMessageLongClick(message, position)
        return true
    }

    fun onBalloonClick() {
        taskListener?.onTaskChanged(Task().apply {
            id = message.taskID
            title = message.taskTitle
            description = message.taskDescription
            dueDate = message.taskDueDate
            assigneeCount = message.taskAssigneesCount
        })
    }

    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)

        val display = DisplayMetrics()
        // viewContext is cast to Activity, so binding with any other kind of context throws
        // ClassCastException.
        val windowmanager = (viewContext as Activity).getWindowManager()
        windowmanager.getDefaultDisplay().getMetrics(display)

        // Integer math drops fractions; for example, a 1080-pixel-wide display gives 1080 * 2 / 3
        // = 720 pixels.
        val layoutWidth = display.widthPixels * 2 / 3

        containerView.findViewById<LinearLayout>(
            ViewIds.urlPreviewLayout
        ).layoutParams = LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        containerView.findViewById<TextView>(
            ViewIds.txtPreviewTitle
        ).text = message?.taskTitle
        // TextUtils.isEmpty treats null and "" alike, so both show the no_description string.
        containerView.findViewById<TextView>(
            ViewIds.txtPreviewDescription
        ).text = if (TextUtils.isEmpty(message?.taskDescription)) viewContext.getString(R.string.no_description) else message?.taskDescription
        // The balloon always shows the fixed task_details string, whatever the message text is.
        containerView.findViewById<me.galmevan.app.ui.view.ConversationTextView>(
            ViewIds.balloon_text
        ).setText(viewContext.getString(R.string.task_details))
        containerView.findViewById<me.galmevan.app.ui.view.ConversationTextView>(
            ViewIds.balloon_text
        ).setOnLongClickListener(this)
        containerView.findViewById<TextView>(
            ViewIds.txtPreviewDescription
        ).setOnLongClickListener(this)
        containerView.findViewById<TextView>(
            ViewIds.txtPreviewTitle
        ).setOnLongClickListener(this)
        containerView.findViewById<ImageView>(
            ViewIds.imgPreviewURL
        ).setOnLongClickListener(this)
        containerView.findViewById<LinearLayout>(
            ViewIds.urlPreviewLayout
        ).setOnClickListener(object :View.OnClickListener{ override fun onClick(view: View?) {
            this@TaskPreviewHolder.onUrlPreviewClick()
        } })
        containerView.findViewById<me.galmevan.app.ui.view.ConversationTextView>(
            ViewIds.balloon_text
        ).setOnClickListener(object :View.OnClickListener{ override fun onClick(view: View?) {
            this@TaskPreviewHolder.onBalloonClick()
        } })
    }

    /**
     * This method and setListener write the same field, so the later call wins.
     */
    fun setConversation(listener: TaskListener?) {
        taskListener = listener
    }

    @JvmName("rowView") fun getView(): View? {
        return containerView
    }

    /**
     * Sets the listener that receives the opened task, as setConversation.
     */
    fun setListener(listener: TaskListener?) {
        setConversation(listener)
    }
}
