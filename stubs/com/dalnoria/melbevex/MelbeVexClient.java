// Stand-in for the call SDK's legacy client class, of which the first commit keeps only the deprecated callback interface (MelbeVexCallback).
package com.dalnoria.melbevex;

/**
 * The legacy client; only its login failure reasons are named by MelbeVexCallback.
 */
@Deprecated
public final class MelbeVexClient {

    private MelbeVexClient() {
    }

    /** Why a login failed (MelbeVexCallback.onLoginFailed). */
    @Deprecated
    public enum LoginFailureReason {
        INVALID_PASSWORD,
        INVALID_USERNAME,
        ACCOUNT_FROZEN,
        INTERNAL_ERROR,
        TIMEOUT,
        NETWORK_ISSUES
    }
}
