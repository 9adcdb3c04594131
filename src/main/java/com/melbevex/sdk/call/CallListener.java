package com.melbevex.sdk.call;

import java.util.Map;

/**
 * The interface provides callbacks for the events generated within the call session.
 */
public interface CallListener {

    /**
     * Called when the call is connected
     */
    void onCallConnected(Call call);

    /**
     * Called when the call is accepted
     */
    void onCallAccepted(Call call);

    /**
     * Called when the call is disconnected
     * @param headers contains key-value headers
     */
    void onCallDisconnected(Call call, Map<String, String> headers, boolean answeredElsewhere);

    /**
     * Called when the call failed
     * @param code SIP code of the error
     * @param reason reason of the error
     */
    void onCallFailed(Call call, int code, String reason, Map<String, String> headers);

    /**
     * Called when the call ended
     */
    void onCallEnded(Call call);

    /**
     * Called when a local endpoint removes a video stream
     */
    void onLocalVideoStreamRemoved(Call call, VideoStream stream);
    /**
     * Called when a local endpoint adds a video stream
     */
    void onLocalVideoStreamAdded(Call call, VideoStream stream);

    /**
     * Called when a message is received.
     * @param text received text
     */
    void onMessageReceived(Call call, String text);

    /**
     * Called for info appeared at SIP packets of current call
     * @param headers contain key-value headers
     */
    void onSipInfoReceived(Call call, Map<String,String> headers);

    /**
     * Called for info appears during call operating
     * @param headers contains key-value headers
     */
    void onCallInfoReceived(Call call, Map<String,String> headers);

    /**
     * Called when info with a type and content is received
     * @param type info type
     * @param content info content
     * @param headers contains key-value headers
     */
    void onInfoReceived(Call call, String type, String content, Map<String, String> headers);

    /**
     * Called when an endpoint is added to the call
     * @param endpoint conference endpoint
     */
    void onEndpointAdded(Call call, Endpoint endpoint);

    /**
     * New call statistics are received.
     */
    void onCallStatistics(Call call, CallStatistics statistics);

    /**
     * The called side is ringing (outgoing calls).
     */
    void onCallRinging(Call call, Map<String, String> headers);

    /**
     * Audio of the call has started to play.
     */
    void onCallAudioStarted(Call call);
}
