package com.melbevex.sdk.audio;

/**
 * Listener for processing incoming camera events and errors.
 */
public interface CameraEventListener {
    /**
     * Callback for camera error event.
     * @param errorDescription error description
     */
    void onCameraError(String errorDescription);

    /**
     * Callback for camera disconnect event.
     */
    void onCameraDisconnected();

    /**
     * Called when the camera switch is done.
     * @param isFrontCamera current camera device.
     */
    void onCameraSwitchDone(boolean isFrontCamera);

    /**
     * Callback for camera switch error.
     * @param errorDescription error description
     */
    void onCameraSwitchError(String errorDescription);
}
