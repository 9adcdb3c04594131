/*
 * Board detail screen: shows or hides loading, and shows members, a title, or removal.
 */
package me.galmevan.app.chat.detail;

import app.chat.ChatScreen;

public interface BoardView extends ChatScreen {

    void showLoading();

    void hideLoading();

    void showMembers();

    void showTitle(String title);

    void showRemoved();
}
