/*
 * Reads the SDP text from params index 1 and wraps it in a new OFFER SessionDescription on each
 * call.
 */
package com.melbevex.sdk.signaling.messages;

import org.webrtc.SessionDescription;

public class CreatePcMessage extends RequestMessage {
    public String getSdp() {
        return (String)params.get(1);
    }

    public SessionDescription getSessionDescription() {
        return new SessionDescription(SessionDescription.Type.OFFER, getSdp());
    }

}
