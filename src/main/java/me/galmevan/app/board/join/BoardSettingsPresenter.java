/*
 * Presenter contract for a board's settings screen: rename, save, delete or leave a board, and
 * check whether a name is available.
 */
package me.galmevan.app.board.join;

import app.chat.Presenter;
import me.galmevan.core.database.model.Board;

public interface BoardSettingsPresenter extends Presenter<BoardSettingsView> {
    void updateName(String name);

    void saveBoard(String name, Board board);

    void deleteBoard(Board board);

    void leaveBoard(Board board);

    boolean isNameAvailable(String boardName);
}
