package me.galmevan.app.screen.board.admin;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.ConfirmationView;
import me.galmevan.core.database.model.User;

/**
 * Board info screen with User members, a loading state and an empty state.
 */
public interface BoardInfoView extends ChatScreen, ConfirmationView {
    void showUsers(List<User> members);

    void showLoading();

    void hideLoading();

    void showEmpty();
}
