package me.galmevan.app.screen.auth.signup;

import app.chat.ChatScreen;
import io.reactivex.Observable;

/**
 * Signup screen; input changes come back as an Observable<CharSequence>.
 */
public interface SignupView extends ChatScreen {
    void showSignupForm();

    void showProgress();

    Observable<CharSequence> inputChanges();

    void hideProgress();

    void showError(String errMsg);
}
