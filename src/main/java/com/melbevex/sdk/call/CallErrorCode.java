package com.melbevex.sdk.call;

/**
 * Reasons a call operation can fail; CallException's constructor takes one of these together with
 * a message.
 */
public enum CallErrorCode {

    /** Call operation is already in this state */
    ALREADY_IN_THIS_STATE,
    /** Functionality is disabled */
    FUNCTIONALITY_IS_DISABLED,
    /** Incorrect operation */
    INCORRECT_OPERATION,
    /** Internal error occurred */
    INTERNAL_ERROR,
    /** Media is on hold */
    MEDIA_IS_ON_HOLD,
    /** Operation requires system permissions that were not granted by the user */
    MISSING_PERMISSION,
    /** Operation rejected */
    REJECTED,
    /** Timeout occurred */
    TIMEOUT
}
