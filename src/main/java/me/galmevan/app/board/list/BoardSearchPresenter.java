/*
 * Declares a board search presenter that reports progress, formats titles and opens a board by its
 * id.
 */
package me.galmevan.app.board.list;

import app.chat.Presenter;
import me.galmevan.app.main.ProgressView;

public interface BoardSearchPresenter extends Presenter<BoardSearchView>, ProgressView {
    String formatTitle(String title);
    void openBoard(String id);
}
