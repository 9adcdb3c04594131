/*
 * Binds a system message row by setting its one text view, and has no long-press action.
 */
package me.galmevan.app.chat.viewholder

import android.view.View
import android.widget.TextView
import com.medupmessenger.R
import me.galmevan.app.d.holder.message.MessageViewHolder
import me.galmevan.core.database.model.Message

/**
 * A system row of a conversation (view_conversation_header): the notice the server sends about the
 * thread itself, such as a member joining or the name changing, shown centred with its text.
 */
class BoardInfoViewHolder(itemView: View, threadType: Int) : MessageViewHolder(itemView, threadType) {

    override fun bindData(item: Message?, position: Int) {
        // A null item or message sets empty text, so a recycled row never keeps an earlier notice.
        itemView.findViewById<TextView>(R.id.tv_system_message)?.text = item?.message ?: ""
    }

    override fun onLongClick(v: View?): Boolean = false
}
