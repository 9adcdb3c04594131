/*
 * Presenter for a board's detail screen: it loads or refreshes the board, exposes it and its
 * thread, toggles notifications and updates the title.
 */
package me.galmevan.app.chat.detail;

import app.chat.Presenter;
import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.ConversationThread;

public interface BoardPresenter extends Presenter<BoardView> {

    void loadBoard();

    void refreshBoard();

    ConversationThread getThread();

    Board getBoard();

    void toggleNotifications();

    void updateTitle(String title);
}
