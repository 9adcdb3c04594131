/*
 * Reads a handleConnectionConnected message: headers sit at params index 1, the answer SDP at
 * index 2, and an optional list of extra strings at index 3.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.SessionDescription;

public class HandleConnectionConnectedCallMessage extends CallMessage {
    @SuppressWarnings("unchecked")
    private ArrayList<String> getExtraList() {
        // The extra list exists only when params has four or more entries; with three or fewer,
        // null is returned.
        if (params.size() > 3) {
            return (ArrayList<String>)params.get(3);
        }
        return null;
    }

    public Map<String, String> getHeaders(){
        // When params has fewer than two entries, a new empty map is returned instead of headers.
        if (params.size() >= 2) {
            return (Map<String, String>) params.get(1);
        }
        return new HashMap<>();
    }

    public SessionDescription getSessionDescription(){
        String sdp = (String)params.get(2);
        return new SessionDescription(SessionDescription.Type.ANSWER, sdp);
    }


    /**
     * Returns null when there is no extra list; otherwise returns its first entry. The
     * second-extra getter below reads index 1 in the same way.
     */
    public String getFirstExtra(){
        ArrayList<String> extraList = getExtraList();
        if (extraList != null) {
            return extraList.get(0);
        }
        return null;
    }

    public String getSecondExtra(){
        ArrayList<String> extraList = getExtraList();
        if (extraList != null) {
            return extraList.get(1);
        }
        return null;
    }
}
