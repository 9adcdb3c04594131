/*
 * Reads the SDP text at params index 2 and returns it as an ANSWER SessionDescription for early
 * media.
 */
package com.melbevex.sdk.signaling.messages;

import org.webrtc.SessionDescription;

public class StartEarlyMediaCallMessage extends CallMessage {
    public SessionDescription getSessionDescription(){
        String description = (String)params.get(2);
        return new SessionDescription(SessionDescription.Type.ANSWER, description);
    }
}
