package com.melbevex.sdk.call;

/**
 * VideoCodec enumeration types. Defines the type of the video codec to be used at sending video
 */
public enum VideoCodec {

    /**
     * VP8 video codec.
     */
    VP8,
    /**
     * H264 video codec.
     */
    H264,
    /**
     * Automatically detect best video codec
     */
    AUTO
}
