/*
 * Declares the VoIP sign-in contract: abstract members that connect, log out and hold session
 * state, plus defaults that give them second names. Every way into a login runs through
 * requestOneTimeKey. That covers a direct call, connect(userId), and login(), which reads the
 * stored user id first. Every way out runs through logout. An account switch takes two steps:
 * setPendingKey, reached through setUser or clearCallsFor, stores the next user, and logout closes
 * the current session so that user is logged in after the close.
 */
package app.chat.core.voip;

import com.melbevex.sdk.client.MelbevexClient;

import java.util.Map;

import me.galmevan.core.util.Constants;

/**
 * The app's VoIP session: connects the call client, logs it in for one user and keeps the push
 * action to replay once logged in. Implemented by VoipManager; listeners hear the connection and
 * login results.
 */
public interface CallSignaling {

    /** Connects when disconnected; once connected, logs in as userId. */
    void requestOneTimeKey(String userId);

    void addListener(VoipListener listener);

    void removeListener(VoipListener listener);

    /** The user to log in after the connection next closes (an account switch). */
    void setPendingKey(String pendingKey);

    MelbevexClient getClient();

    Constants.AuthState getConnectionState();

    /** The user the session logs in; empty when none is set. */
    String getUserId();

    void setUserId(String userId);

    /** The push payload to hand to the client once it is connected. */
    void setExtras(Map<String, String> extras);

    void setPushAction(Constants.PushAction pushAction);

    /** Disconnects the client unless it is disconnected already. */
    void logout();

    default Constants.AuthState getAuthState() {
        return getConnectionState();
    }

    /** Connects the client for userId, then logs in (see requestOneTimeKey). */
    default void connect(String userId) {
        requestOneTimeKey(userId);
    }

    /** Logs in the current user, connecting first when needed. */
    default void login() {
        // With no user set, getUserId is empty, so login() then passes an empty id on to
        // requestOneTimeKey.
        requestOneTimeKey(getUserId());
    }

    default void setPushPayload(Map<String, String> payload) {
        setExtras(payload);
    }

    /** Logs userId in after the next disconnect. */
    default void setUser(String userId) {
        setPendingKey(userId);
    }

    default void disconnect() {
        logout();
    }

    /** On an account switch: the session logs in as userId once the current one is closed. */
    default void clearCallsFor(String userId) {
        setPendingKey(userId);
    }

    /** Closes the current session (see clearCallsFor). */
    default void reset() {
        logout();
    }
}
