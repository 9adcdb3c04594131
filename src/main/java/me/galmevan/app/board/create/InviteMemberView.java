/*
 * Lists what the invitee picker screen shows: a user count, the user list and a loading state,
 * with paging taken from PagedListView.
 */
package me.galmevan.app.board.create;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.PagedListView;
import me.galmevan.core.database.model.User;

public interface InviteMemberView extends ChatScreen, PagedListView {
    void showUserCount(int count);
    void showUsers(List<User> users);
    void showLoading();
    void hideLoading();
}
