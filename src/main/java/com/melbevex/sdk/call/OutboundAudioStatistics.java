package com.melbevex.sdk.call;

/**
 * Per-track outbound audio counters, keyed by TrackId in CallStatistics.activeLocalAudio.
 */
public class OutboundAudioStatistics {
    /**
     * Bytes sent for the outbound audio track(s).
     *
     */
    public long bytesSent;

    /**
     * Packets sent for the outbound audio track(s).
     *
     */
    public long packetsSent;

    /**
     * Codec used for outbound audio track(s).
     *
     */
    public String codec;

    /**
     * Audio level.
     *
     */
    public double level;

    /**
     * Total outbound audio statistics in string format.
     * @return Total outbound audio statistics in string format.
     */
    @Override
    public String toString() {
        // level is a double here, while the inbound audioLevel is an int.
        return "bytesSent:" + bytesSent
                + ",packetsSent:" + packetsSent
                + ",codec:" + codec
                + ",level:" + level;
    }
}
