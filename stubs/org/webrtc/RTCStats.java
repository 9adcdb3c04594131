// Stand-in for the WebRTC Android Java API (org.webrtc, not served by any registry here): only the members the call SDK code calls. Plain value types; no native media.
package org.webrtc;

import java.util.HashMap;
import java.util.Map;

/** One stats object of a report: its id, type, time and named members. */
public class RTCStats {
    private final double timestampUs;
    private final String type;
    private final String id;
    private final HashMap<String, Object> members;

    public RTCStats(double timestampUs, String type, String id, Map<String, Object> members) {
        this.timestampUs = timestampUs;
        this.type = type;
        this.id = id;
        this.members = new HashMap<>(members);
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getMembers() {
        return members;
    }
}
