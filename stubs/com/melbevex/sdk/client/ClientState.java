// Stand-in for the call SDK's client state (the SDK's core is not served here).
package com.melbevex.sdk.client;

/**
 * The state of a MelbevexClient.
 */
public enum ClientState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    LOGGING_IN,
    LOGGED_IN
}
