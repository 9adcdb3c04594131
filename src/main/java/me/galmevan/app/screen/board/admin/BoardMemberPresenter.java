/*
 * Declares a board admin presenter that reports progress. It edits the board profile, toggles
 * silence by board id, removes a member or makes one the owner, searches members, and exposes the
 * current board and member.
 */
package me.galmevan.app.screen.board.admin;

import app.chat.Presenter;
import me.galmevan.app.main.ProgressView;
import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.BoardMember;

public interface BoardMemberPresenter extends Presenter<BoardMemberView>, ProgressView {
    /**
     * privacy is a boxed Boolean, so callers may pass null.
     */
    void updateBoardProfile(String name, String description, Boolean privacy);

    void setSilence(String boardId, boolean silent);

    void showBoard(Board board);

    void removeMember(BoardMember member);

    void assignOwner(BoardMember member);

    Board currentBoardInfo();

    BoardMember currentMember();

    void searchMembers(String query);
}
