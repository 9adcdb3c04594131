package me.galmevan.app.board.list;

import chat.ui.mvp.contract.BasePresenter;
import me.galmevan.app.main.ProgressView;

/**
 * Formats a title string and opens a board by its id.
 */
public interface BoardSearchPresenter extends BasePresenter<BoardSearchView>, ProgressView {
    String formatTitle(String title);
    void openBoard(String id);
}
