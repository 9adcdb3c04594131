// Stand-in for the WebRTC Android Java API (org.webrtc, not served by any registry here): only the members the call SDK code calls. Plain value types; no native media.
package org.webrtc;

/** One ICE candidate line of an m-section. */
public class IceCandidate {
    /**
     * The library's class also has serverUrl and adapterType fields.
     */
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
