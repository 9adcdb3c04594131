/*
 * Screen contract whose only callback reports that the password has changed.
 */
package me.galmevan.app.profile;

import app.chat.ChatScreen;

public interface PasswordView extends ChatScreen {

    void showPasswordChanged();
}
