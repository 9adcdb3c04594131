package me.galmevan.app.board.list;

import app.chat.Presenter;

/**
 * Presenter that searches boards by a text query.
 */
public interface BoardListPresenter extends Presenter<BoardListView> {
    void searchBoards(String query);

    /**
     * The apps screen's search: the team's apps come through the same call as the boards.
     */
    default void searchApps(String query) {
        searchBoards(query);
    }
}
