/*
 * Screen contract for the apps list: it shows or hides progress, reports an error as a Throwable,
 * or shows the list of App items.
 */
package me.galmevan.app.apps;

import app.chat.ChatScreen;

import java.util.List;

import me.galmevan.core.database.model.App;

public interface AppsView extends ChatScreen {

    void showProgress();

    void hideProgress();

    void showError(Throwable error);

    void showApps(List<App> apps);

}
