package me.galmevan.app.board.list;

import chat.ui.mvp.contract.BasePresenter;

/**
 * Presenter that searches boards by a text query.
 */
public interface BoardListPresenter extends BasePresenter<BoardListView> {
    void searchBoards(String query);
}
