/*
 * Declares a signup presenter that starts from an email, signs up from name and password fields or
 * from a prepared SignupRequest, then finishes the flow.
 */
package me.galmevan.app.screen.auth.signup;

import app.chat.Presenter;
import me.galmevan.core.network.model.request.SignupRequest;

public interface SignupPresenter extends Presenter<SignupView> {
    void requestSignup(String email);
    void signUp(String firstName, String lastName, String password);
    void signUpWith(SignupRequest requestBody);
    void finishSignup();
}
