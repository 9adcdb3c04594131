package com.melbevex.sdk.call;

/**
 * Chooses how render(renderer, scaleType) fits a VideoStream to its view.
 */
public enum ScaleType {
    /**
     * Fill display
     */
    SCALE_FILL,

    /**
     * Fit display
     */
    SCALE_FIT,
}
