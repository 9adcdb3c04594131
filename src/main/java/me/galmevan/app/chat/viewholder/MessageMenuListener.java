package me.galmevan.app.chat.viewholder;

import me.galmevan.core.database.model.Message;

public interface MessageMenuListener extends ConversationBalloonHolder.MessageActionListener {

  void onMessageEdited(Message message, int position);

  void onMessageDeleted(Message message, int position);

  /**
   * Pinning joins edit and delete, all keyed by list position.
   */
  void onMessagePinned(Message message, int position);

  /**
   * A tap on a received document: it opens, as onMessagePinned does for a tap on a sent one.
   */
  default void onDocumentClicked(Message message, int position) {
    onMessagePinned(message, position);
  }

  /**
   * The transfer of the document starts, as onMessageDeleted of the toggle in its start state.
   */
  default void onStartTransferClicked(Message message, int position) {
    onMessageDeleted(message, position);
  }

  /**
   * The running transfer of the document stops, as onMessageEdited of the toggle.
   */
  default void onCancelTransferClicked(Message message, int position) {
    onMessageEdited(message, position);
  }
}
