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

  /**
   * A tap on the picture or play button of a received media row: the media opens through the
   * position-keyed onMessageReplied.
   */
  default void openMedia(Message message, int position) {
    onMessageReplied(message, position);
  }

  /**
   * The transfer toggle in its start state (3): the transfer starts, as onMessageDeleted.
   */
  default void startMediaTransfer(Message message, int position) {
    onMessageDeleted(message, position);
  }

  /**
   * The transfer toggle in any other state: the running transfer stops, as onMessageEdited.
   */
  default void cancelMediaTransfer(Message message, int position) {
    onMessageEdited(message, position);
  }
}
