/*
 * Screen contract for cast editing: it shows the cast and a link to its thread, with a chat-tab
 * flag.
 */
package me.galmevan.app.cast.thread;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.Cast;
import me.galmevan.core.database.model.ConversationThread;

public interface CastEditView extends ChatScreen {
    void showCast(Cast cast);

    void showThreadLink(ConversationThread thread, Boolean isChatTabEnabled);
}
