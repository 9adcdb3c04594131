/*
 * Callback contract that adds five per-message events (edit, delete, forward, read, failure) to
 * SentMessageHolder.MessageActionListener, each given the Message and its int position.
 */
package me.galmevan.app.chat.holder;

import me.galmevan.core.database.model.Message;

public interface MessageEventListener extends SentMessageHolder.MessageActionListener {

    void onMessageEdited(Message message, int position);

    void onMessageDeleted(Message message, int position);

    void onMessageForwarded(Message message, int position);

    void onMessageRead(Message message, int position);

    void onMessageFailed(Message message, int position);

}
