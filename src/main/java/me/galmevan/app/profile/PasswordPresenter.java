/*
 * Presenter contract whose only member updates the password to the given string.
 */
package me.galmevan.app.profile;

import app.chat.Presenter;

public interface PasswordPresenter extends Presenter<PasswordView> {

    void updatePassword(String password);
}
