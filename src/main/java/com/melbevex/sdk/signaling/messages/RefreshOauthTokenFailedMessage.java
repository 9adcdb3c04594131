/*
 * Reads the error code from params index 0; it arrives as a Double and is truncated to int.
 */
package com.melbevex.sdk.signaling.messages;

public class RefreshOauthTokenFailedMessage extends RequestMessage {
    public int getErrorCode(){
        return ((Double)params.get(0)).intValue();
    }
}
