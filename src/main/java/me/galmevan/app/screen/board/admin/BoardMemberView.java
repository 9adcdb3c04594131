package me.galmevan.app.screen.board.admin;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.PagedListView;
import me.galmevan.core.database.model.BoardMember;

/**
 * Shows members one at a time, as a list or as removed, plus loading and board-updated states.
 */
public interface BoardMemberView extends ChatScreen, PagedListView {
    void showAnnouncement();

    void showMemberEmpty();

    void showMembers(List<BoardMember> members);

    void showMember(BoardMember newMember);

    void showRemovedMember(BoardMember member);

    void showLoading();

    void hideLoading();

    void showBoardUpdated();

    /** The first page has loaded: the list replaces the loading state. */
    default void onFirstPageLoaded() {
        showLoading();
    }

    /** A later page has loaded. */
    default void onNextPageLoaded() {
        hideLoadingMore();
    }

    /** The last page has loaded. */
    default void onLastPageReached() {
        showListEnd();
    }
    /** The board's details changed (for example its member count). */
    default void refreshBoard() {
        showBoardUpdated();
    }

    /** A member's role or silence changed. */
    default void updateMember(BoardMember member) {
        showMember(member);
    }

    /** The member was made the board's owner (admin): the board changed. */
    default void onOwnerAssigned() {
        showBoardUpdated();
    }

    /** The member left or was removed. */
    default void onMemberRemoved(BoardMember member) {
        showRemovedMember(member);
    }

    /** Someone joined: the list is loaded again. */
    default void onMemberAdded() {
        showMemberEmpty();
    }

    /** A page of members failed to load: the error is shown. */
    default void onLoadError(Throwable throwable) {
        showError(throwable);
    }
}
