/*
 * Callback contract over SentMessageHolder.MessageActionListener for sent, edited, deleted, read
 * and failed messages, plus removal of a whole range.
 */
package me.galmevan.app.chat.holder;

import me.galmevan.app.d.holder.message.MessageViewHolder;
import me.galmevan.core.database.model.Message;

public interface MessageListener extends SentMessageHolder.MessageActionListener {

    /**
     * Reports a removed span as a start index and a count instead of as individual Message
     * objects.
     */
    void onRangeRemoved(int start, int count);

    void onMessageSent(MessageViewHolder holder, Message message, int position, boolean selected);

    void onMessageEdited(Message message, int position);

    void onMessageDeleted(Message message, int position);

    void onMessageRead(Message message, int position);

    void onMessageFailed(Message message, int position);

}
