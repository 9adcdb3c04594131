package com.melbevex.sdk.call;

import java.util.List;
import java.util.Map;

/**
 * The Melbevex call interface, which provides methods for operations with current call.
 */
public interface Call {

    /**
     * Start the call.
     */
    void start() throws CallException;

    /**
     * Answer the incoming call.
     *
     * @param settings {@link CallSettings Call settings} to answer a call
     */
    void answer(CallSettings settings) throws CallException;

    /**
     * Reject the incoming call.
     * @param rejectReason reject reason
     * @param headers custom parameters to be sent with the rejection
     * @see RejectReason
     */
    void reject(RejectReason rejectReason, Map<String, String> headers) throws CallException;

    /**
     * Set or remove the call mute.
     * @param mute set or remove mute
     */
    void setMuted(boolean mute);

    /**
     * Put the call on hold or resume it.
     * @param mute set or remove hold
     * @param handler the callback called once the operation is completed
     */
    void hold(boolean mute, CallCompletionHandler handler);

    /**
     * Send DTMF signal for the current call.
     * @param tone value of DTMF signal
     */
    void sendDTMF(String tone);

    /**
     * Send a message from current call.
     * @param message message content
     * @param messageId message identifier
     * @param headers custom parameters to be sent with the message
     */
    void sendMessage(String message, String messageId, Map<String, String> headers);

    /**
     * Send video flags for the call.
     * @param id endpoint id
     * @param videoFlags {@link VideoFlags flags} to be sent
     * @param headers custom parameters to be sent with video flags
     * @deprecated Use {@link #answer(CallSettings) answer(callSettings)}.
     */
    @Deprecated
    void sendVideoFlags(String id, VideoFlags videoFlags, Map<String, String> headers) throws CallException;

    /**
     * Send additional info via SIP INFO message for the call.
     *
     * @param headers custom parameters to be sent with call info
     */
    void sendInfo(Map<String, String> headers);

    /**
     * Set custom SIP Headers for the call.
     *
     * @param headers custom parameters
     */
    @Deprecated
    void setHeaders(Map<String, String> headers) throws CallException;

    /**
     * Get endpoint for the call
     *
     * @return Endpoint for current call
     */
    List<Endpoint> getEndpoints();

    /**
     * Get the unique identifier assigned to the current call
     */
    String getCallId();

    /**
     * Set the listener for Call events
     * @param callListener instance implementing the CallListener
     */
    void setCallListener(CallListener callListener);

    /**
     * Remove the listener for Call events
     */
    void removeCallListener(CallListener callListener);

    /**
     * Send custom data for the call
     *
     * @param customData Custom parameters
     */
    void sendCustomData(String customData);

    /**
     * Hang up the call: ends a placed, ringing or connected call for both sides.
     * @param headers optional headers passed to the other side
     */
    void hangup(Map<String, String> headers);
}
