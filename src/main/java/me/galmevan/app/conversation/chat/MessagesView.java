/*
 * Messages screen type; all its methods come from ConversationView.
 */
package me.galmevan.app.conversation.chat;

import app.chat.data.ConversationView;

public interface MessagesView extends ConversationView {
}
