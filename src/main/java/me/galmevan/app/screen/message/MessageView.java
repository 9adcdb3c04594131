package me.galmevan.app.screen.message;

import app.chat.ChatScreen;

/**
 * Message screen that shows one message by its id or an error text.
 */
public interface MessageView extends ChatScreen {
    void showMessage(String messageId);

    void showError(String message);

    /**
     * The team was renamed to teamName.
     */
    void onTeamUpdated(String teamName);

    /**
     * What the presenter calls after a rename: the same as onTeamUpdated.
     */
    default void onTeamNameUpdated(String teamName) {
        onTeamUpdated(teamName);
    }
}
