package com.melbevex.sdk.call;

/**
 * Provides callbacks for the endpoint's events.
 */
public interface EndpointListener {
    /**
     * Is called when a video stream is added from the end point
     * @param videoStream video stream instance
     */
    void onRemoteVideoStreamAdded(Endpoint endpoint, VideoStream videoStream);

    /**
     * Is called when a video stream is removed from the end point
     * @param videoStream video stream instance
     */
    void onRemoteVideoStreamRemoved(Endpoint endpoint, VideoStream videoStream);

    /**
     * Is called when the endpoint is removed
     */
    void onEndpointRemoved(Endpoint endpoint);
    /**
     * Is called when the endpoint is added
     */
    void onEndpointAdded(Endpoint endpoint);
}
