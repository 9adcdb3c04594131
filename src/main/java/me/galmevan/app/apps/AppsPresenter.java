/*
 * Presenter contract for the apps screen, bound to an AppsView through Presenter's type argument.
 */
package me.galmevan.app.apps;

import app.chat.Presenter;

import me.galmevan.core.database.model.User;

public interface AppsPresenter extends Presenter<AppsView> {

    void refreshApps();

    User getCurrentUser();

}
