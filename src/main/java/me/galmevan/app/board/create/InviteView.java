/*
 * Lists what the board-creation screen shows: a user, the created thread or an error.
 * setSendEnabled simply forwards to the inherited setActionEnabled.
 */
package me.galmevan.app.board.create;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.User;

public interface InviteView extends ChatScreen {
    void showUser(User user);
    void showThread(ConversationThread thread);
    void showError(String error);

    /** Enables or disables the send (create) action. */
    default void setSendEnabled(boolean enabled) {
        setActionEnabled(enabled);
    }
}
