/*
 * Lists the screen side of phone verification. The presenter reads the typed code as a
 * CharSequence stream from codeChanges and answers with sent, verifying, error, timer or signed-in
 * states.
 */
package me.galmevan.app.auth.verification;

import app.chat.ChatScreen;
import io.reactivex.Observable;
import me.galmevan.core.network.model.response.LoginResponse;

public interface VerificationView extends ChatScreen {
    void showCodeSent();

    Observable<CharSequence> codeChanges();

    void showSignedIn(LoginResponse loginResponse);

    void showResendTimer();

    void showPhoneError(String phone);

    void clearCode();

    void showCodeError(String code);

    void showVerifying();
}
