/*
 * Extends ChatScreen with callbacks that move a signup screen through its steps. These show
 * countries and request data, report sent or rejected codes and connection failures, and toggle
 * the verification section. They also pass a SignupRequest on to be verified or submitted.
 */
package me.galmevan.app.main;

import android.util.Pair;

import java.util.List;

import me.galmevan.core.network.model.request.SignupRequest;

public interface SignupView extends app.chat.ChatScreen {

    void showCountries(List<String> countries);

    void navigateNext();

    void showCodeSent();

    void showInvalidCode(String password);

    void clearErrors();

    void verifySignup(SignupRequest request);

    void submitSignup(SignupRequest request);

    void showResult(boolean it, String title);

    void showSignupRequest(SignupRequest signupRequest);

    void showFailure(app.message.processor.ConnectionState state);

    void showCredentials(Pair<String, String> credentials);

    void hideVerification();

    void showVerification();
}
