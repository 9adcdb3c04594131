/*
 * Declares an email login presenter that checks an email and then requests login with it.
 */
package me.galmevan.app.screen.auth;

import app.chat.Presenter;

public interface LoginPresenter extends Presenter<LoginView> {
    boolean isValidEmail(String email);
    void requestLogin(String email);
}
