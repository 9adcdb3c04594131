package com.melbevex.sdk.client;

/**
 * Application permissions request policy in case of outgoing or incoming call
 */
public enum PermissionRequestPolicy {

    /**
     * Request permissions when the call starts
     */
    REQUEST_ON_CALL_START,

    /**
     * Request permissions when the call is connected
     */
    REQUEST_ON_CALL_CONNECTED
}
