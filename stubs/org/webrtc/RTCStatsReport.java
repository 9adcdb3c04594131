// Stand-in for the WebRTC Android Java API (org.webrtc, not served by any registry here): only the members the call SDK code calls. Plain value types; no native media.
package org.webrtc;

import java.util.HashMap;
import java.util.Map;

/** A stats report: its time and the stats objects by id. */
public class RTCStatsReport {
    private final double timestampUs;
    private final Map<String, RTCStats> stats;

    public RTCStatsReport(double timestampUs, Map<String, RTCStats> stats) {
        this.timestampUs = timestampUs;
        this.stats = new HashMap<>(stats);
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }
}
