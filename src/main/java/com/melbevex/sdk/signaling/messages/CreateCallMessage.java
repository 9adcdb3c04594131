/*
 * Builds the outgoing createCall message as ten positional params: -1, the display name, the
 * sendable flag, the contact number, two empty maps, the headers, an empty string, the SDP text
 * and the media constraints.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.SessionDescription;

public class CreateCallMessage extends CallMessage {
    public CreateCallMessage(String contactNumber, String displayName, boolean sendable, Map headers, SessionDescription sessionDescription, Map<String, Map<String, String>> mediaConstraints){
        params.add(-1);
        params.add(displayName);
        params.add(sendable);
        params.add(contactNumber);
        params.add(new HashMap());
        params.add(new HashMap());
        params.add(headers);
        params.add("");
        params.add(sessionDescription.description);
        params.add(mediaConstraints);
    }
}
