package me.galmevan.app.board.list;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.ConfirmationView;
import me.galmevan.core.database.model.Board;

/**
 * Board search results can be cleared, shown or marked empty, and the view also confirms.
 */
public interface BoardSearchView extends ChatScreen, ConfirmationView {
    void clearBoards();

    void showBoards(List<Board> boards);

    void showBoardsEmpty();

    /** Shows the load-more row below the list while a later page loads. */
    default void showLoadingMore() {
        confirm();
    }

    /** Hides the load-more row once a later page has loaded. */
    default void hideLoadingMore() {
        cancel();
    }

    /** Marks that no further page exists. */
    default void showListEnd() {
        dismiss();
    }
}
