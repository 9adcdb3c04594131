/*
 * Reads an incoming handleAcceptReinvite message; the SDP text sits at params index 2 and is
 * returned wrapped as an ANSWER SessionDescription.
 */
package com.melbevex.sdk.signaling.messages;

import org.webrtc.SessionDescription;

public class HandleAcceptReinviteCallMessage extends CallMessage {
    public String getSdp() {
        String sdp = (String)params.get(2);
        return sdp;
    }

    public SessionDescription getSessionDescription(){
        String sdp = getSdp();
        return new SessionDescription(SessionDescription.Type.ANSWER, sdp);
    }
}
