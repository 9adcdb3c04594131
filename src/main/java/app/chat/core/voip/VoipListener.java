/*
 * Declares the optional callbacks for the VoIP session's connection and login results.
 */
package app.chat.core.voip;

import com.melbevex.sdk.client.LoginError;

/**
 * Hears the VoIP session's connection and login results (CallSignaling.addListener). Every
 * callback does nothing unless overridden.
 */
public interface VoipListener {

    default void onConnectionEstablished() {
    }

    default void onConnectionFailed() {
    }

    default void onConnectionClosed() {
    }

    default void onOneTimeKeyGenerated(String key) {
    }

    default void onLoginSuccess(String userName) {
    }

    /** A failed login; handed on to onLoginFailed. */
    default void onLoginError(LoginError error) {
        // Overriding onLoginFailed alone catches failures reported under either name; overriding
        // onLoginError drops this forwarding.
        onLoginFailed(error);
    }

    default void onLoginFailed(LoginError reason) {
    }
}
