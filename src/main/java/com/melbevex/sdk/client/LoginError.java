package com.melbevex.sdk.client;

/**
 * Used by ClientEventListener for both failed logins and failed token refreshes.
 */
public enum LoginError {

    /**
     * Entered password is not valid
     */
    INVALID_PASSWORD,

    /**
     * Entered username is not valid
     */
    INVALID_USERNAME,

    /**
     * User is blocked
     */
    ACCOUNT_FROZEN,

    /**
     * Internal error occurred
     */
    INTERNAL_ERROR,

    /**
     * Current client state does not support login operation
     */
    INVALID_STATE,

    /**
     * Connection error occurred
     */
    NETWORK_ISSUES,

    /**
     * Token is already expired
     */
    TOKEN_EXPIRED,

    /**
     * Authentication timeout occurred
     */
    TIMEOUT,
}
