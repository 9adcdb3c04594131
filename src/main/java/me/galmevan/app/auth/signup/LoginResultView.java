/*
 * Lists the callbacks a login presenter drives on its screen: show or store the response, show an
 * error message, or hide the form.
 */
package me.galmevan.app.auth.signup;

import app.chat.ChatScreen;
import me.galmevan.core.network.model.response.LoginResponse;

public interface LoginResultView extends ChatScreen {
    void showLoginResult(LoginResponse loginResponse);

    void saveLogin(LoginResponse loginResponse);

    void showLoginError(String message);

    void hideLoginForm();
}
