package com.melbevex.sdk.audio;

/**
 * Listener for processing video capture state changes.
 */

public interface CaptureStateListener {
    /**
     * Callback for capture started event.
     */
    void onStarted();

    /**
     * Callback for capture stopped event.
     */
    void onStopped();
}
