package com.melbevex.sdk.call;

/**
 * Per-stream outbound video counters, keyed by VideoStream in CallStatistics.activeLocalVideo.
 */
public class OutboundVideoStatistics {
    /**
     * Bytes sent for the outbound video track(s).
     *
     */
    public long bytesSent;

    /**
     * Packets sent for the outbound video track(s).
     *
     */
    public long packetsSent;

    /**
     * Current camera resolution height.
     *
     */
    public int cameraHeight;

    /**
     * Current camera resolution width.
     *
     */
    public int cameraWidth;

    /**
     * Current resolution height.
     *
     */
    public int targetHeight;

    /**
     * Current resolution width.
     */
    public int targetWidth;

    /**
     * Current number of video frames per second rate of points.
     *
     */
    public int frameRate;

    /**
     * Target video bitrate.
     *
     */
    public double targetBitrate;

    /**
     * Encode video bitrate processing.
     *
     */
    public double encoderBitrate;

    /**
     * Codec.
     *
     */
    public String codec;

    /**
     * Total outbound video statistics in string format.
     * @return Total outbound video statistics in string format.
     */
    @Override
    public String toString() {
        // Prints camera size, then sent size, then frame rate, for example 1280x720/640x360@30.
        // Bitrates print as target/encoder.
        return "bytesSent:" + bytesSent
                + ",packetsSent:" + packetsSent
                + ", camera/send resolution:" + cameraWidth + "x" + cameraHeight+ "/" + targetWidth + "x" + targetHeight + "@" + frameRate
                + ",codec:" + codec
                + ", target/encoder bitrate:" + targetBitrate + "/" + encoderBitrate;
    }
}
