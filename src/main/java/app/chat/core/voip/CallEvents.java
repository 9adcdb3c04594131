/*
 * Declares the callbacks that a listener registered for one call id can receive. They cover the
 * call's course from ringing through connection, audio, hold and end, along with statistics, SIP
 * messages, conference status, local video streams and endpoint changes. Every method has an empty
 * default, so a listener overrides only the events it needs.
 */
package app.chat.core.voip;

import com.melbevex.sdk.call.CallStatistics;
import com.melbevex.sdk.call.Endpoint;
import com.melbevex.sdk.call.VideoStream;

import java.util.Map;

import me.galmevan.core.network.model.response.ConferenceParticipantStatusResponse;

/**
 * Events of one call, registered with ChatSession.addListener(callId, ...). Every callback does
 * nothing unless overridden.
 */
public interface CallEvents {

    /**
     * headers are the call's headers at this point; for a conference they carry X-Conference-Id
     * (see ChatSession.getHeaders).
     */
    default void onCallRinging(Map<String, String> headers) {
    }

    default void onCallConnected(Map<String, String> headers) {
    }

    default void onCallAudioStarted() {
    }

    default void onCallAudioStopped() {
    }

    default void onCallOnHold() {
    }

    default void onCallDisconnected(String callId, Map<String, String> headers, boolean answeredElsewhere) {
    }

    default void onCallFailed(String callId, int code, String reason, Map<String, String> headers) {
    }

    /** The call is gone from the session (ended without a disconnect report). */
    default void onCallCleared() {
    }

    /** This listener was removed from its call. */
    default void detachFromCall() {
    }

    default void onAudioRouteChanged(String route) {
    }

    default void onCallEvent(CallStatistics statistics) {
    }

    default void onSipMessage(String callId, String text, Map<String, String> headers) {
    }

    /** A conference status message received in the call. */
    default void onParticipantStatusChanged(String conferenceId, ConferenceParticipantStatusResponse status) {
    }

    default void onLocalVideoStreamAdded(VideoStream videoStream) {
    }

    default void onLocalVideoStreamRemoved(VideoStream videoStream) {
    }

    default void onEndpointInfoUpdated(Endpoint endpoint) {
    }

    default void onError(String message) {
    }
}
