/*
 * Lists the paged board search results screen's states: the list can be cleared, filled with Board
 * items, or shown as empty.
 */
package me.galmevan.app.board.list;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.PagedListView;
import me.galmevan.core.database.model.Board;

public interface BoardSearchView extends ChatScreen, PagedListView {
    void clearBoards();

    void showBoards(List<Board> boards);

    void showBoardsEmpty();
}
