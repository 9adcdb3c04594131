package me.galmevan.app.board.create;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.ConfirmationView;
import me.galmevan.core.database.model.User;

/**
 * Shows the user count apart from the user list itself.
 */
public interface InviteMemberView extends ChatScreen, ConfirmationView {
    void showUserCount(int count);
    void showUsers(List<User> users);
    void showLoading();
    void hideLoading();

    /** Shows the load-more row below the list while a later page loads. */
    default void showLoadingMore() {
        confirm();
    }

    /** Hides the load-more row once a later page has loaded. */
    default void hideLoadingMore() {
        cancel();
    }

    /** Marks that no further page exists. */
    default void showListEnd() {
        dismiss();
    }
}
