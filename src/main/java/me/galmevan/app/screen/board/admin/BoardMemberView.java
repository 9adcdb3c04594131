package me.galmevan.app.screen.board.admin;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.ConfirmationView;
import me.galmevan.core.database.model.BoardMember;

/**
 * Shows members one at a time, as a list or as removed, plus loading and board-updated states.
 */
public interface BoardMemberView extends ChatScreen, ConfirmationView {
    void showAnnouncement();

    void showMemberEmpty();

    void showMembers(List<BoardMember> members);

    void showMember(BoardMember newMember);

    void showRemovedMember(BoardMember member);

    void showLoading();

    void hideLoading();

    void showBoardUpdated();
}
