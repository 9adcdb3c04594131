/*
 * Declares a board info presenter that reports progress, exposes the current Board, and updates
 * the board's tags and name.
 */
package me.galmevan.app.screen.board.admin;

import java.util.ArrayList;

import app.chat.Presenter;
import me.galmevan.app.main.ProgressView;
import me.galmevan.core.database.model.Board;

public interface BoardInfoPresenter extends Presenter<BoardInfoView>, ProgressView {
    void setTags(ArrayList<String> tags);

    Board currentBoard();

    void updateBoardName(String title);
}
