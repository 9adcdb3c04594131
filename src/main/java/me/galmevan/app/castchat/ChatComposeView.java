/*
 * Compose screen contract: it shows a mentioned user, the thread being replied to, and a saved
 * draft.
 */
package me.galmevan.app.castchat;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.User;

public interface ChatComposeView extends ChatScreen {
    void showMention(User onMention);

    void showThreadReply(ConversationThread threadReply);

    void showDraft(String draft);

    /** Enables or disables the send (create) action. */
    default void setSendEnabled(boolean enabled) {
        // setActionEnabled is not declared here, so it comes from ChatScreen, the only supertype.
        setActionEnabled(enabled);
    }
}
