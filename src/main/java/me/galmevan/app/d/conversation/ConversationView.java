/*
 * Screen contract for appending one message or showing the empty state.
 */
package me.galmevan.app.d.conversation;

import me.galmevan.core.database.model.Message;

public interface ConversationView {

  void addMessage(Message message);

  void showEmpty();
}
