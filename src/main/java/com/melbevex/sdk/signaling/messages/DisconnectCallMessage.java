/*
 * Builds a disconnectCall message whose params are the call id, then the headers.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.Map;

public class DisconnectCallMessage extends CallMessage {
    public DisconnectCallMessage(String callId, Map headers){
        params.add(callId);
        params.add(headers);
    }
}
