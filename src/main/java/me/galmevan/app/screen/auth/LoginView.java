package me.galmevan.app.screen.auth;

import app.chat.ChatScreen;
import io.reactivex.Observable;

/**
 * Email errors take the email string; emailChanges returns an Observable<CharSequence>.
 */
public interface LoginView extends ChatScreen {
    void showEmailError(String email);
    Observable<CharSequence> emailChanges();
}
