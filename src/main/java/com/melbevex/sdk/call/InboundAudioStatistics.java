package com.melbevex.sdk.call;

/**
 * Per-track inbound audio counters, keyed by TrackId in EndpointStatistics.activeAudio.
 */
public class InboundAudioStatistics {
    /**
     * Audio level of the inbound audio track(s).
     */
    public int audioLevel;

    /**
     *  Bytes received for the inbound audio track(s).
     */
    public long bytesReceived;

    /**
     *  Packets received for the inbound audio track(s).
     */
    public long packetsReceived;

    /**
     * Packets lost for inbound audio track(s).
     */
    public int packetsLost;

    /**
     * Total lost packets/(lost packets + received packets) of inbound audio track(s).
     */
    public double loss;

    /**
     * Codec used for inbound audio track(s)
     */
    public String codec;

    /**
     * Total jitter of inbound audio track(s).
     */
    public double jitter;

    /**
     * Inbound audio statistics in string format.
     * @return Inbound audio statistics in string format.
     */
    @Override
    public String toString() {
        // audioLevel and jitter are not printed. loss is a raw ratio: 2 lost and 98 received gives
        // 0.02.
        return "bytesReceived:" + bytesReceived
                + ",packetsReceived:" + packetsReceived
                + ",packetsLost:" + packetsLost
                + ",loss:" + loss
                + ",codec:" + codec;
    }
}
