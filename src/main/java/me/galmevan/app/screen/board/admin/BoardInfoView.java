package me.galmevan.app.screen.board.admin;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.PagedListView;
import me.galmevan.core.database.model.User;

/**
 * Board info screen with User members, a loading state and an empty state.
 */
public interface BoardInfoView extends ChatScreen, PagedListView {
    void showUsers(List<User> members);

    void showLoading();

    void hideLoading();

    void showEmpty();

    /** The first page has loaded: the list replaces the loading state. */
    default void onFirstPageLoaded() {
        hideLoading();
    }

    /** A later page has loaded. */
    default void onNextPageLoaded() {
        hideLoadingMore();
    }

    /** The last page has loaded. */
    default void onLastPageReached() {
        showListEnd();
    }

    /** The picked users were added to the board. */
    default void onMembersAdded() {
        showEmpty();
    }
}
