package com.melbevex.sdk.audio;

/**
 * Listener for processing incoming video format changes.
 */

public interface VideoFormatListener {
    /**
     * Called every time when something change in the source video.
     * @param width width of the frame in pixels
     * @param height height of the frame in pixels
     * @param fps frame per second
     */
    void onFormatChanged(int width, int height, int fps);
}
