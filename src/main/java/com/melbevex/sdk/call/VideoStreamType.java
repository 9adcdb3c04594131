package com.melbevex.sdk.call;

/**
 * Returned by VideoStream.getType() to tell camera video from screen sharing.
 */
public enum VideoStreamType {
    /** Video stream */
    VIDEO,

    /** Screen sharing stream */
    SCREEN_SHARING,
}
