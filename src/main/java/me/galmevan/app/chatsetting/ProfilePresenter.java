/*
 * Presenter contract for a profile screen: it reloads or refreshes the profile, reads and sets the
 * display name, and returns the User.
 */
package me.galmevan.app.chatsetting;

import app.chat.Presenter;

import me.galmevan.core.database.model.User;

public interface ProfilePresenter extends Presenter<ProfileView> {

    void reloadProfile();

    String getDisplayName();
    void refreshProfile();
    void setDisplayName(String firstName);

    User getUser();

}
