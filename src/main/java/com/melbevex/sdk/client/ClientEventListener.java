package com.melbevex.sdk.client;

/**
 * Provides callbacks for client authentication.
 */
public interface ClientEventListener {

    /**
     * Called when authentication has failed
     *
     * @param errorCode error code
     */
    void onLoginFailed(LoginError errorCode);

    /**
     * Called when authentication was successful
     *
     * @param username log in name
     * @param serverInfo information about Melbevex server
     */
    void onLoginSuccessful(String username, ServerInfo serverInfo);

    /**
     * Called when the token refresh has failed
     *
     * @param errorCode error code
     */
    void onRefreshTokenFailed(LoginError errorCode);

    /**
     * Called when the token refresh was successful
     *
     * @param serverInfo information about Melbevex server
     */
    void onRefreshTokenSuccess(ServerInfo serverInfo);

    /** Called when one time authentication key generated */
    void onOneTimeKeyGenerated(String key);
}
