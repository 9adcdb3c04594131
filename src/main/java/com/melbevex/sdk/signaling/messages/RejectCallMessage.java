/*
 * Builds a rejectCall message from the call id and the decline flag; the headers are added as a
 * third param only when they are non-null, so params has either two or three entries.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.Map;

public class RejectCallMessage extends CallMessage {
    @SuppressWarnings("unchecked")
    public RejectCallMessage(String callId, boolean decline, Map headers){
        params.add(callId);
        params.add(decline);
        if (headers != null) {
            params.add(headers);
        }
    }
}
