/*
 * Screen contract for board settings: it shows a board and its conversation thread, with a flag
 * for the chat tab.
 */
package me.galmevan.app.board.join;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.ConversationThread;

public interface BoardSettingsView extends ChatScreen {
    void showBoard(Board board);

    void showThread(ConversationThread thread, Boolean isChatTabAvailable);
}
