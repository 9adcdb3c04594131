package me.galmevan.app.chat.viewholder;

import me.galmevan.app.d.holder.message.MessageViewHolder;
import me.galmevan.app.chat.holder.SentMessageHolder;
import me.galmevan.core.database.model.Message;

/**
 * This type differs from SentMessageHolder.MessageActionListener, which it extends, and from
 * ConversationBalloonHolder.MessageActionListener.
 */
public interface MessageActionListener extends SentMessageHolder.MessageActionListener {

  void onMessageSent(final MessageViewHolder mvh, Message message, final int id, boolean sync);

  void onMessageEdited(Message message, int id);

  void onMessageDeleted(Message message, int id);

  /**
   * Reports a removed block by its start position and item count.
   */
  void onRangeRemoved(int positionStart, int itemCount);

}
