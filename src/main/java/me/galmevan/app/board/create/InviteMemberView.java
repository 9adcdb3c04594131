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
}
