/*
 * Presenter for the conference login screen: init takes a code, edits to the code and username
 * arrive, then submitLogin or rejectCall.
 */
package me.galmevan.app.call.presenter;

import app.chat.Presenter;

public interface ConferenceLoginPresenter extends Presenter<ConferenceLoginView> {

    void submitLogin();

    void onUsernameChanged(String s);

    void init(String code);

    void onCodeChanged(String s);

    /** Declines the incoming call. */
    void rejectCall();
}
