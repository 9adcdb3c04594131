package me.galmevan.app.screen.auth;

import chat.ui.mvp.contract.BasePresenter;

/**
 * Checks email validity as its own call, apart from requesting a login.
 */
public interface LoginPresenter extends BasePresenter<LoginView> {
    boolean isValidEmail(String email);
    void requestLogin(String email);
}
