package com.melbevex.sdk.call;

/**
 * Represents errors generated while calls operations.
 */
public class CallException extends Exception {

    private final CallErrorCode errorCode;

    /**
     * Class constructor
     *
     * @param errorCode error code
     * @param message Message to be assigned to this CallException instance
     */
    public CallException(CallErrorCode errorCode, String message){
        // Only the message reaches Exception, so getMessage() returns it unchanged.
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code of this CallException instance.
     *
     * @return error code
     */
    public CallErrorCode getErrorCode() {
        return errorCode;
    }
}
