/*
 * Declares the phone-verification steps a presenter runs for a VerificationView. It sends and
 * resends a code, checks it, or checks it and signs up with a SignupRequest in one call, and it
 * can leave or cancel the flow.
 */
package me.galmevan.app.auth.verification;

import app.chat.Presenter;
import me.galmevan.core.network.model.request.SignupRequest;

public interface VerificationPresenter extends Presenter<VerificationView> {
    void verifyPhone(String phone, String clientId, String clientSecret);
    void verifyAndSignup(String phone, String clientId, String clientSecret, String code, SignupRequest request);
    void requestCode(String phone, String code);
    void checkVerificationCode(String phone, String clientId, String clientSecret, String code);
    void resendCode();
    void signupWith(SignupRequest signupRequest);
    void goBack();
    void cancelVerification();
}
