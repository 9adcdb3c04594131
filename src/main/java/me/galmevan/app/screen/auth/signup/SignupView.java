package me.galmevan.app.screen.auth.signup;

import app.chat.ChatScreen;
import e.c.q;

/**
 * Signup screen; input changes come back as a q<CharSequence>.
 */
public interface SignupView extends ChatScreen {
    void showSignupForm();

    void showProgress();

    q<CharSequence> inputChanges();

    void hideProgress();

    void showError(String errMsg);
}
