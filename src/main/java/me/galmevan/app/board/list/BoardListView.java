/*
 * Lists the board list screen's callbacks: an empty result, a refresh indicator, and a list of App
 * models.
 */
package me.galmevan.app.board.list;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.App;

public interface BoardListView extends ChatScreen {
    void showEmptyResult();

    void showRefresh();

    void showApps(List<App> boards);
}
