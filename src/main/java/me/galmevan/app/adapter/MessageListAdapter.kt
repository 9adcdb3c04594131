/*
 * Shows messages in a RecyclerView with a single row type. setMessages replaces the whole list and
 * redraws every row. Each bind hands the listener to the holder before binding the message at that
 * position.
 */
package me.galmevan.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import me.galmevan.app.viewholder.MessageViewHolder
import me.galmevan.core.database.model.Message

class MessageListAdapter(private val listener: MessageListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val messages = mutableListOf<Message>()

    override fun getItemViewType(position: Int): Int {
        // Only one row type exists, so onCreateViewHolder ignores viewType.
        return 0
    }

    override fun getItemCount() = messages.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindMessage(holder as MessageViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_conversation_list_row, parent, false)
        return MessageViewHolder(view)
    }

    private fun bindMessage(holder: MessageViewHolder, position: Int) {
        // The listener is attached before the message is bound.
        holder.bindUntilEvent(listener)
        holder.bind(messages[position], position)
    }

    fun setMessages(messages: List<Message>) {
        this.messages.clear()
        this.messages.addAll(messages)
        notifyDataSetChanged()
    }

    interface MessageListener : MessageViewHolder.OnMessageClickListener {

    }

}
