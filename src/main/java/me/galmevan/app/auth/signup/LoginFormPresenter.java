/*
 * Declares what a login form's presenter must do for a LoginResultView. The email arrives as a
 * stream of edits rather than a finished string, and the login call takes each form field plus a
 * SignupRequest.
 */
package me.galmevan.app.auth.signup;

import java.io.File;

import app.chat.Presenter;
import io.reactivex.Observable;
import me.galmevan.core.network.model.request.SignupRequest;

public interface LoginFormPresenter extends Presenter<LoginResultView> {
    /**
     * The email is bound as an Observable<CharSequence>, not as a plain string.
     */
    void bindEmail(Observable<CharSequence> email);

    void loginWith(String clientId, String clientSecret, String email, File cover, File picture,
                   String firstName, String lastName, String password, String phone, SignupRequest signupRequest);

    /**
     * Takes a ready SignupRequest with a name and description, unlike loginWith, which takes each
     * field separately.
     */
    void loginAndSave(SignupRequest request, String name, String description);
}
