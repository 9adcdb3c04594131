package com.melbevex.sdk.audio;

/**
 * Enum for providing information about video quality.
 */
public enum VideoQuality {
    /**
     * Three levels, declared from lowest to highest quality.
     */
    VIDEO_QUALITY_LOW,
    VIDEO_QUALITY_MEDIUM,
    VIDEO_QUALITY_HIGH
}
