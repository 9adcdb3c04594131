/*
 * Builds the outgoing acceptCall message, whose positional params are the call id, the headers,
 * the SDP text and the media direction map, in that order.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.Map;

import org.webrtc.SessionDescription;

public class AcceptCallMessage extends CallMessage {
    @SuppressWarnings("unchecked")
    public AcceptCallMessage(String callId, Map headers, SessionDescription sessionDescription, Map<String, Map<String, String>> mediaDirections){
        params.add(callId);
        params.add(headers);
        params.add(sessionDescription.description);
        params.add(mediaDirections);
    }
}
