package com.melbevex.sdk.call;

import java.util.Map;

/**
 * Represents an endpoint statistics.
 */
public class EndpointStatistics {
    /**
     * Total audio bytes sent.
     */
    public long totalAudioBytesSent;

    /**
     * Total audio packets sent.
     */
    public long totalAudioPacketsSent;

    /**
     * Total audio bytes received.
     */
    public long audioBytesReceived;

    /**
     * Total audio packets received.
     */
    public long audioPacketsReceived;

    /**
     *  Total video bytes received.
     */
    public long videoBytesReceived;

    /**
     * Total video packets received.
     */
    public long videoPacketsReceived;

    /**
     * Total packets lost in the audio track(s).
     */
    public int audioPacketsLost;

    /**
     * Total video packets lost.
     */
    public int videoPacketsLost;

    /**
     * Statistics of inbound video streams.
     * @see  VideoStream
     */
    public Map<VideoStream, InboundVideoStatistics> activeVideo;

    /**
     * Statistics of inbound audio tracks per track ID.
     * @see TrackId
     */
    public Map<TrackId, InboundAudioStatistics> activeAudio;

    /**
     * Endpoint statistics in string format.
     * @return Endpoint statistics in string format
     */
    @Override
    public String toString() {
        // Only the received counters and the active maps are printed. totalAudioBytesSent,
        // totalAudioPacketsSent and the lost-packet counts are left out. activeAudio and
        // activeVideo must be non-null here, since toString() is called on them directly and would
        // throw NullPointerException.
        return "Total:audioBytesReceived:" + audioBytesReceived + ",audioPacketsReceived:" + audioPacketsReceived
                + ",videoBytesReceived:" + videoBytesReceived + ",videoPacketsReceived:" + videoPacketsReceived
                + ".Active audio:" + activeAudio.toString()
                + ".Active video:" + activeVideo.toString();
    }
}
