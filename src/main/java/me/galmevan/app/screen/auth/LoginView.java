package me.galmevan.app.screen.auth;

import app.chat.ChatScreen;
import e.c.q;

/**
 * Email errors take the email string; emailChanges returns a q<CharSequence>.
 */
public interface LoginView extends ChatScreen {
    void showEmailError(String email);
    q<CharSequence> emailChanges();
}
