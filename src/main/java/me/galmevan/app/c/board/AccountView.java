package me.galmevan.app.c.board;

import app.chat.ChatScreen;

import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.User;

public interface AccountView extends ChatScreen {

    void showUser(User user);

    /**
     * Receives a whole ConversationThread rather than an id.
     */
    void showConversation(ConversationThread thread);

    /**
     * Opens the conversation with the shown user: the screen's showConversation.
     */
    default void openThread(ConversationThread thread) {
        showConversation(thread);
    }
}
