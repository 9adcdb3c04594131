package com.melbevex.sdk.call;

import java.util.Map;

/**
 * Represents the call statistics.
 * {@link CallListener#onCallStatistics(Call, CallStatistics)} is called with new statistics.
 */
public class CallStatistics {

    /**
     * Statistics timestamp
     */
    public double timestamp;
    /**
     * Current network type
     */
    public String networkType;
    /**
     * Current round trip time
     */
    public double roundTripTime;
    /**
     * Current outgoing bitrate
     */
    public double bitrate;
    /**
     * Total bytes sent
     */
    public long totalBytesSent;
    /**
     * Total bytes received
     */
    public long totalBytesReceived;
    /**
     * Total bytes sent in the audio track(s)
     */
    public long audioBytesSent;
    /**
     *  Total packets sent in the audio track(s)
     */
    public long audioPacketsSent;
    /**
     * Total bytes received in the audio track(s)
     */
    public long audioBytesReceived;
    /**
     *  Total packets received in the audio track(s)
     */
    public long audioPacketsReceived;
    /**
     * Total bytes sent in the video track(s)
     */
    public long videoBytesSent;
    /**
     *  Total packets sent in the video track(s)
     */
    public long videoPacketsSent;
    /**
     * Total bytes received in the video track(s)
     */
    public long videoBytesReceived;
    /**
     *  Total packets received in the video track(s)
     */
    public long videoPacketsReceived;
    /**
     * Total lost packets in the audio track(s)
     */
    public int audioPacketsLost;
    /**
     * Total lost packets in the video track(s)
     */
    public int videoPacketsLost;
    /**
     * Total lost packets in the audio and video track(s).
     */
    public int packetsLost;
    /**
     * Total lost packets/(lost packets + received packets) in the audio and video track(s).
     */
    public double packetLossRatio;

    /**
     * Statistics per endpoint.
     */
    public Map<Endpoint, EndpointStatistics> endpointStatistics;

    /**
     * Statistics of outbound audio per track ID.
     * @see TrackId
     */
    public Map<TrackId,OutboundAudioStatistics> activeLocalAudio;

    /**
     * Statistics of outbound video streams.
     * @see VideoStream
     */
    public Map<VideoStream, OutboundVideoStatistics> activeLocalVideo;

    /**
     * Statistics in string format.
     *
     * @return string containing statistics information.
     */
    @Override
    public String toString() {
        // roundTripTime, totalBytesSent, totalBytesReceived, audioPacketsLost and videoPacketsLost
        // are not printed. A null networkType or map prints as "null" instead of throwing, because
        // string concatenation handles null. The maps print through their own toString, so each
        // entry uses the key's and value's toString. packetLossRatio is printed as a raw ratio,
        // not a percentage: 5 lost and 95 received gives 0.05.
        return "Timestamp:" + timestamp +
                ".Network:" + networkType + ",bitrate:" + bitrate +
                ".Total audioBytesSent:" + audioBytesSent + ",packets:" + audioPacketsSent +
                ".Total audioBytesReceived:" + audioBytesReceived + ",packets:" + audioPacketsReceived +
                ".Total videoBytesSent:" + videoBytesSent + ",packets:" + videoPacketsSent +
                ".Total videoBytesReceived:" + videoBytesReceived + ",packets:" + videoPacketsReceived +
                ".Total packets lost:" + packetsLost + ",total loss:" + packetLossRatio +
                ".Active local audio:" + activeLocalAudio +
                ".Active local video:" + activeLocalVideo +
                ".Endpoints:" + endpointStatistics;
    }
}
