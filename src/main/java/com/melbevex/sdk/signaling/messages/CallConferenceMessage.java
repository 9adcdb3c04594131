/*
 * Builds a callConference message with the same ten-slot positional layout as CreateCallMessage:
 * the from value fills slot one, where CreateCallMessage puts a display name, and the target fills
 * slot three.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.SessionDescription;

public class CallConferenceMessage extends CallMessage {
    public CallConferenceMessage(String to, String from, boolean sendable, Map headers, SessionDescription sessionDescription, Map<String, Map<String, String>> mediaConstraints){
        params.add(-1);
        params.add(from);
        params.add(sendable);
        params.add(to);
        params.add(new HashMap());
        params.add(new HashMap());
        params.add(headers);
        params.add("");
        params.add(sessionDescription.description);
        params.add(mediaConstraints);
    }
}
