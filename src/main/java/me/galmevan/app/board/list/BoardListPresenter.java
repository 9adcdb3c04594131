package me.galmevan.app.board.list;

import app.chat.Presenter;

/**
 * Presenter that searches boards by a text query.
 */
public interface BoardListPresenter extends Presenter<BoardListView> {
    void searchBoards(String query);
}
