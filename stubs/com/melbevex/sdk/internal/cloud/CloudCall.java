// Stand-in for the call SDK's call implementation: one side of an in-process call with its states and messages, no media.
package com.melbevex.sdk.internal.cloud;

import com.melbevex.sdk.call.Call;
import com.melbevex.sdk.call.CallCompletionHandler;
import com.melbevex.sdk.call.CallErrorCode;
import com.melbevex.sdk.call.CallException;
import com.melbevex.sdk.call.CallListener;
import com.melbevex.sdk.call.CallSettings;
import com.melbevex.sdk.call.CallStatistics;
import com.melbevex.sdk.call.Endpoint;
import com.melbevex.sdk.call.EndpointListener;
import com.melbevex.sdk.call.RejectReason;
import com.melbevex.sdk.call.VideoFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One side of a call. The caller's side is created by CloudClient.call and started with start();
 * the callee's side is created when the call reaches the callee and is answered or rejected
 * there. Both sides share the call id. Events reach each side's listeners on the main thread:
 * ringing (caller), connected and audio started (both), disconnected (both), failed (caller).
 */
final class CloudCall implements Call {

    private enum State { CREATED, PROGRESSING, RINGING, CONNECTED, ENDED }

    private final CloudClient owner;
    private final String id;
    private final String destination;
    private final Map<String, String> headers;
    private final boolean video;
    private final boolean outgoing;
    private final List<CallListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Endpoint> endpoints = new CopyOnWriteArrayList<>();

    private volatile State state = State.CREATED;
    private volatile CloudCall peer;
    private volatile boolean muted;
    private volatile boolean held;
    private volatile VideoFlags videoFlags;

    CloudCall(CloudClient owner, String id, String destination, Map<String, String> headers, boolean video,
              boolean outgoing) {
        this.owner = owner;
        this.id = id;
        this.destination = destination;
        this.headers = Collections.synchronizedMap(headers);
        this.video = video;
        this.outgoing = outgoing;
        this.videoFlags = new VideoFlags(video, video);
        if (!outgoing) {
            // The callee's side knows its caller from the start.
            endpoints.add(new CloudEndpoint(destination));
        }
    }

    CloudClient owner() {
        return owner;
    }

    String destination() {
        return destination;
    }

    Map<String, String> headers() {
        return headers;
    }

    boolean video() {
        return video;
    }

    boolean isEnded() {
        return state == State.ENDED;
    }

    void link(CloudCall other) {
        peer = other;
        other.peer = this;
    }

    private void each(Event event) {
        owner.post(() -> {
            for (CallListener listener : listeners) {
                event.send(listener);
            }
        });
    }

    private interface Event {
        void send(CallListener listener);
    }

    /** The callee's side is ringing (caller's side). */
    void ringing() {
        if (state == State.PROGRESSING) {
            state = State.RINGING;
            Map<String, String> copy = new HashMap<>(headers);
            each(listener -> listener.onCallRinging(this, copy));
        }
    }

    /** The call could not be made (caller's side). */
    void fail(int code, String reason) {
        if (state == State.ENDED) {
            return;
        }
        end();
        Map<String, String> copy = new HashMap<>(headers);
        each(listener -> listener.onCallFailed(this, code, reason, copy));
    }

    private void connected() {
        state = State.CONNECTED;
        if (endpoints.isEmpty()) {
            CloudEndpoint endpoint = new CloudEndpoint(CloudRegistry.calleeName(destination, owner.userName()));
            endpoints.add(endpoint);
            each(listener -> listener.onEndpointAdded(this, endpoint));
        }
        each(listener -> listener.onCallConnected(this));
        each(listener -> listener.onCallAudioStarted(this));
        if (owner.collectsStatistics(id)) {
            CallStatistics statistics = new CallStatistics();
            statistics.timestamp = System.currentTimeMillis();
            statistics.networkType = "in-process";
            statistics.endpointStatistics = new HashMap<>();
            statistics.activeLocalAudio = new HashMap<>();
            statistics.activeLocalVideo = new HashMap<>();
            each(listener -> listener.onCallStatistics(this, statistics));
        }
    }

    private void end() {
        state = State.ENDED;
        owner.forget(this);
        CloudRegistry.get().unpark(this);
        for (Endpoint endpoint : endpoints) {
            EndpointListener listener = ((CloudEndpoint) endpoint).listener();
            if (listener != null) {
                owner.post(() -> listener.onEndpointRemoved(endpoint));
            }
        }
    }

    private void disconnected(Map<String, String> byeHeaders) {
        if (state == State.ENDED) {
            return;
        }
        end();
        Map<String, String> copy = byeHeaders != null ? new HashMap<>(byeHeaders) : new HashMap<>();
        each(listener -> listener.onCallDisconnected(this, copy, false));
    }

    @Override
    public void start() throws CallException {
        if (!outgoing || state != State.CREATED) {
            throw new CallException(CallErrorCode.INCORRECT_OPERATION, "start: the call is " + state);
        }
        state = State.PROGRESSING;
        CloudRegistry.get().place(this);
    }

    @Override
    public void answer(CallSettings settings) throws CallException {
        CloudCall caller = peer;
        if (outgoing || state != State.CREATED || caller == null || caller.state == State.ENDED) {
            throw new CallException(CallErrorCode.INCORRECT_OPERATION, "answer: the call is " + state);
        }
        if (settings != null && settings.videoFlags != null) {
            videoFlags = settings.videoFlags;
        }
        connected();
        caller.connected();
    }

    @Override
    public void reject(RejectReason rejectReason, Map<String, String> headers) throws CallException {
        CloudCall caller = peer;
        if (outgoing || state != State.CREATED) {
            throw new CallException(CallErrorCode.INCORRECT_OPERATION, "reject: the call is " + state);
        }
        disconnected(headers);
        if (caller != null) {
            if (rejectReason == RejectReason.BUSY) {
                caller.fail(486, "Busy Here");
            } else {
                caller.fail(603, "Decline");
            }
        }
    }

    @Override
    public void hangup(Map<String, String> headers) {
        CloudCall other = peer;
        disconnected(headers);
        if (other != null) {
            other.disconnected(headers);
        }
    }

    @Override
    public void setMuted(boolean mute) {
        muted = mute;
    }

    @Override
    public void hold(boolean enable, CallCompletionHandler handler) {
        if (state != State.CONNECTED) {
            if (handler != null) {
                owner.post(() -> handler.onFailure(
                        new CallException(CallErrorCode.INCORRECT_OPERATION, "hold: the call is " + state)));
            }
            return;
        }
        held = enable;
        if (handler != null) {
            owner.post(handler::onComplete);
        }
    }

    private CloudCall connectedPeer() {
        CloudCall other = peer;
        return state == State.CONNECTED && other != null && other.state == State.CONNECTED ? other : null;
    }

    @Override
    public void sendDTMF(String tone) {
        CloudCall other = connectedPeer();
        if (other != null && tone != null) {
            Map<String, String> none = new HashMap<>();
            other.each(listener -> listener.onInfoReceived(other, "application/dtmf", tone, none));
        }
    }

    @Override
    public void sendMessage(String message, String messageId, Map<String, String> headers) {
        CloudCall other = connectedPeer();
        if (other != null && message != null) {
            other.each(listener -> listener.onMessageReceived(other, message));
        }
    }

    @Override
    @Deprecated
    public void sendVideoFlags(String id, VideoFlags videoFlags, Map<String, String> headers) throws CallException {
        if (state == State.ENDED) {
            throw new CallException(CallErrorCode.INCORRECT_OPERATION, "video flags: the call has ended");
        }
        this.videoFlags = videoFlags;
    }

    @Override
    public void sendInfo(Map<String, String> headers) {
        CloudCall other = connectedPeer();
        if (other != null) {
            Map<String, String> copy = headers != null ? new HashMap<>(headers) : new HashMap<>();
            other.each(listener -> listener.onSipInfoReceived(other, copy));
        }
    }

    @Override
    @Deprecated
    public void setHeaders(Map<String, String> headers) throws CallException {
        if (state != State.CREATED) {
            throw new CallException(CallErrorCode.INCORRECT_OPERATION, "headers: the call is " + state);
        }
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public List<Endpoint> getEndpoints() {
        return new ArrayList<>(endpoints);
    }

    @Override
    public String getCallId() {
        return id;
    }

    @Override
    public void setCallListener(CallListener callListener) {
        if (callListener != null && !listeners.contains(callListener)) {
            listeners.add(callListener);
        }
    }

    @Override
    public void removeCallListener(CallListener callListener) {
        listeners.remove(callListener);
    }

    @Override
    public void sendCustomData(String customData) {
        CloudCall other = connectedPeer();
        if (other != null && customData != null) {
            Map<String, String> none = new HashMap<>();
            other.each(listener -> listener.onInfoReceived(other, "application/custom-data", customData, none));
        }
    }
}
