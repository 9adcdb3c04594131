/*
 * Request whose two params are a call id and a description string.
 */
package com.melbevex.sdk.signaling.messages;

public class ConfirmPcMessage extends RequestMessage {
    public ConfirmPcMessage(String callId, String description){
        params.add(callId);
        params.add(description);
    }
}
