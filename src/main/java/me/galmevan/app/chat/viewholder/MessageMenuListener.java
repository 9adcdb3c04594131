package me.galmevan.app.chat.viewholder;

import me.galmevan.core.database.model.Message;

public interface MessageMenuListener extends ConversationBalloonHolder.MessageActionListener {

  void onMessageEdited(Message message, int position);

  void onMessageDeleted(Message message, int position);

  /**
   * Pinning joins edit and delete, all keyed by list position.
   */
  void onMessagePinned(Message message, int position);
}
