package com.melbevex.sdk.call;

import org.webrtc.VideoRenderer;

/**
 * The Melbevex video stream interface.
 */
public interface VideoStream {
    /**
     * Stream type (video or screen sharing)
     */
    VideoStreamType getType();

    /**
     * Rendering video stream by org.webrtc.VideoRenderer.Callbacks.
     */
    void render(VideoRenderer.Callbacks renderer);

    /**
     * Rendering video stream by org.webrtc.VideoRenderer.Callbacks.
     */
    void render(VideoRenderer.Callbacks renderer, ScaleType scaleType);

    /**
     * Video stream identifier.
     */
    String getId();
}
