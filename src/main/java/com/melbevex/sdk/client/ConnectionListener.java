package com.melbevex.sdk.client;

/**
 * Connection lifecycle callbacks. A failure arrives as a String code rather than a LoginError.
 */
public interface ConnectionListener {

    /**
     * Called when connection is successfully established.
     */
    void onConnectionEstablished();

    /**
     * Called when connection is failed.
     * @param errorCode error code
     */
    void onConnectionFailed(String errorCode);

    /**
     * Called if the connection was closed.
     */
    void onConnectionClosed();
}
