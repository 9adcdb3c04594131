package me.galmevan.app.chat.viewholder;

import me.galmevan.app.util.MessageItemListener;
import me.galmevan.core.database.model.Message;

public interface MessageReplyListener extends MessageItemListener, ConversationBalloonHolder.MessageActionListener {

  /**
   * Reply callback keyed by list position.
   */
  void onMessageReplied(Message message, int position);

  void onMessageEdited(Message message, int position);

  void onMessageDeleted(Message message, int position);
}
