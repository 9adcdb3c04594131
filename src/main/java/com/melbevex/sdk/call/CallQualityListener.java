package com.melbevex.sdk.call;

/**
 * A listener used for call quality events.
 */
public interface CallQualityListener {

    /**
     * General event related to potential call quality problems.
     * @param call the call instance for which the issue was detected
     * @param severity severity of the issue
     */
    void onIssueDetected(Call call, IssueSeverity severity);

    /**
     * Detect the audio codec used in WebRTC communication.
     * @param call the call instance for which the issue was detected
     * @param severity severity of the issue
     * @param codec used (receiving/sending) audio codec
     */
    void onCodecDetected(Call call, IssueSeverity severity, String codec);

    /**
     * Detection of an outgoing packet loss.
     * @param call the call instance for which the issue was detected
     * @param severity severity of the issue
     * @param packetLoss call packet loss
     */
    void onPacketLossDetected(Call call, IssueSeverity severity, double packetLoss);

    /**
     * Bandwidth degradation.
     * @param call the call instance for which the issue was detected
     * @param severity severity of the issue
     * @param availableBandwidth bandwidth observed by WebRTC
     * @param targetBandwidth bandwidth, based on which WebRTC manages granularity at which media data is sent to the network
     */
    void onBandwidthDetected(Call call, IssueSeverity severity, double availableBandwidth, double targetBandwidth);

    /**
     * Video resolution degradation.
     * @param call the call instance for which the issue was detected
     * @param severity severity of the issue
     * @param actualWidth actual video resolution
     * @param actualHeight actual video resolution
     * @param targetWidth target video resolution
     * @param targetHeight target video resolution
     */
    void onResolutionDetected(Call call, IssueSeverity severity, int actualWidth,int actualHeight, int targetWidth, int targetHeight);

    /**
     * Issue resolved: information on the resolved issue with a corresponding severity.
     * @param call the call instance for which the issue was detected
     * @param severity severity of the issue
     */
    void onIssueResolved(Call call, IssueSeverity severity);

    /**
     * Excessive media latency.
     * @param call the call instance for which the issue was detected
     * @param severity severity of the issue
     * @param latency latency
     */
    void onLatencyDetected(Call call, IssueSeverity severity, double latency);
}
