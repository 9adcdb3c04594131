package com.melbevex.sdk.call;

/**
 * A call quality issue type.
 * @see IssueSeverity
 */
public enum CallIssue {

    /**
     * the media has stopped being transferred as there are incompatible codecs
     */
    CODEC_MISMATCH,
    /**
     * local video quality degradation
     */
    LOCAL_VIDEO_DEGRADATION,
    /**
     * packet loss when receiving the audio media
     */
    PACKET_LOSS,
    /**
     * WebRTC detected a problem with the ICE connectivity
     */
    ICE_DISCONNECTED,
    /**
     * no valid incoming audio signal is found
     */
    NO_AUDIO_SIGNAL,
    /**
     * excessive media latency
     */
    HIGH_MEDIA_LATENCY,
    /**
     * low bandwidth
     */
    LOW_BANDWIDTH
}
