/*
 * Reads an incoming call offer: from is at params index 1, to at index 2, headers at index 3, and
 * the SDP at index 4, returned as an OFFER. getMediaDirections scans that SDP for video direction
 * and also records the result in the sendable field.
 */
package com.melbevex.sdk.signaling.messages;

import com.melbevex.sdk.call.CallSettings;

import java.util.Map;

import org.webrtc.SessionDescription;

public class HandleIncomingConnectionCallMessage extends CallMessage {
    /**
     * Stays false until getMediaDirections finds a sending video attribute, so isSendable reports
     * true only after that method has run.
     */
    private boolean sendable;

    public CallSettings getMediaDirections(){
        CallSettings settings = new CallSettings();
        String[] sdpLines = getSdp().split("\r\n");
        Boolean isVideo = false;
        // Lines are scanned in order. Once an m=video line is seen, the first line from there on
        // that contains a=sendrecv or a=sendonly sets both flags and stops the loop. For example,
        // m=audio, a=sendrecv, m=video, a=recvonly leaves both flags false.
        for (String attribute : sdpLines) {
            if (attribute.startsWith("m=video")) {
                isVideo = true;
            }

            if (isVideo && (attribute.contains("a=sendrecv") || attribute.contains("a=sendonly"))) {
                settings.videoFlags.sendVideo = true;
                settings.videoFlags.receiveVideo = true;
                sendable = true;
                break;
            }
            // Each line that does not match resets both flags to false, so they end up true only
            // by way of the break above.
            settings.videoFlags.receiveVideo = false;
            settings.videoFlags.sendVideo = false;
        }
        return settings;
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getHeaders(){
        return (Map<String, String>) params.get(3);
    }


    public String getFrom(){
        return (String)params.get(1);
    }

    public String getTo(){
        return (String)params.get(2);
    }

    public boolean isSendable(){
        return sendable;
    }

    public String getSdp(){
        return (String)params.get(4);
    }

    public SessionDescription getSessionDescription(){
        String description = getSdp();
        return new SessionDescription(SessionDescription.Type.OFFER, description);
    }


}
