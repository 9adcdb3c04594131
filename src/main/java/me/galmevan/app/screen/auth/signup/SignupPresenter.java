package me.galmevan.app.screen.auth.signup;

import chat.ui.mvp.contract.BasePresenter;
import me.galmevan.core.network.model.request.SignupRequest;

/**
 * Signup data comes in either as separate fields through signUp or as one SignupRequest.
 */
public interface SignupPresenter extends BasePresenter<SignupView> {
    void requestSignup(String email);
    void signUp(String firstName, String lastName, String password);
    void signUpWith(SignupRequest requestBody);
    void finishSignup();
}
