package com.melbevex.sdk.call;

/**
 * Reason for rejecting an incoming call.
 * @see Call#reject
 */
public enum RejectReason {
    /**
     * These are the only reasons that can be passed to Call.reject.
     */
    BUSY,
    DECLINE
}
