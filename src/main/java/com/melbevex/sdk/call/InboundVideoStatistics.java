package com.melbevex.sdk.call;

/**
 * Per-stream inbound video counters, keyed by VideoStream in EndpointStatistics.activeVideo.
 */
public class InboundVideoStatistics {
    /**
     *  Bytes received for the inbound video track(s).
     */
    public long bytesReceived;

    /**
     *  Packets received for the inbound video track(s).
     */
    public long packetsReceived;

    /**
     * Total packets lost for the inbound video track(s).
     */
    public int packetsLost;

    /**
     * Total lost packets/(lost packets + received packets) for the inbound video track(s).
     */
    public double loss;

    /**
     * Video width
     */
    public int width;

    /**
     * Video height
     */
    public int height;

    /**
     * Codec that has been used for for the inbound video track(s).
     */
    public String codec;

    /**
     * Current number of video frames per second rate of points.
     */
    public int frameRate;

    /**
     * Total jitter of inbound video track(s).
     */
    public double jitter;

    /**
     * Total inbound video statistics in string format.
     * @return Total inbound video statistics in string format.
     */
    @Override
    public String toString() {
        // Resolution prints as width "x" height, for example 640x480, and shows 0x0 while both are
        // unset. frameRate and jitter are not printed.
        return "bytesReceived:" + bytesReceived
                + ",packetsReceived:" + packetsReceived
                + ",packetsLost:" + packetsLost
                + ",loss:" + loss
                + ",resolution:" + width + "x" + height
                + ",codec:" + codec;
    }
}
