/*
 * Builds sendSIPInfo call messages in one of two forms. One form packs ICE candidates into a
 * single JSON string. The other passes a body, content type, type and headers supplied by the
 * caller as five params in total.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.webrtc.IceCandidate;

public class SendSipInfoCallMessage extends CallMessage {
    /**
     * ICE form: params are call id, "melbevex", "sdpfrag", a JSON string, then an empty map.
     */
    public SendSipInfoCallMessage(String callId, List<IceCandidate> candidates){
        params.add(callId);
        params.add("melbevex");
        params.add("sdpfrag");
        JSONArray revdSdpFragList = new JSONArray();
        // Each candidate becomes a two-element array of its m-line index and its SDP line with a=
        // in front. For example, index 0 with candidate:1 1 udp gives [0,"a=candidate:1 1 udp"],
        // and an empty list gives the string [].
        for (IceCandidate candidate: candidates) {
            JSONArray revdSdpFrag = new JSONArray();
            revdSdpFrag.put(candidate.sdpMLineIndex);
            revdSdpFrag.put("a=" + candidate.sdp);
            revdSdpFragList.put(revdSdpFrag);
        }
        params.add(revdSdpFragList.toString());
        Map<Object, Object> additionalData = new LinkedHashMap<Object, Object>();
        params.add(additionalData);

    }

    /**
     * General form: the params are the call id, body, content type, type and headers, in that
     * order; the headers are added even when null.
     */
    public SendSipInfoCallMessage(String callId, String body, String contentType, String type, Map<String, String> headers){
        params.add(callId);
        params.add(body);
        params.add(contentType);
        params.add(type);
        params.add(headers);
    }
}
