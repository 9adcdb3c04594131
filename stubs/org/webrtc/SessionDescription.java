// Stand-in for the WebRTC Android Java API (org.webrtc, not served by any registry here): only the members the call SDK code calls. Plain value types; no native media.
package org.webrtc;

/** An SDP offer or answer. */
public class SessionDescription {
    /**
     * The library's Type also has PRANSWER, which this stub lacks.
     */
    public enum Type {
        OFFER,
        ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
