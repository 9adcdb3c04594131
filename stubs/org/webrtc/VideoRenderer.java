// Stand-in for the WebRTC Android Java API (org.webrtc, not served by any registry here): only the members the call SDK code calls. Plain value types; no native media.
package org.webrtc;

/** Holder of the sink type video streams render into; no frames exist in this stand-in. */
public final class VideoRenderer {
    private VideoRenderer() {
    }

    /**
     * Empty here; the library's Callbacks declares renderFrame(I420Frame).
     */
    public interface Callbacks {
    }
}
