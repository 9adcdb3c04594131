/*
 * Declares the call manager contract: placing calls, looking up live calls, controlling the
 * current call, routing each call's events to the CallEvents registered under its id, and backend
 * conference requests that return RxJava Singles. Most members act on the current call: hangup,
 * toggleMute, isVideoEnabled, getHeaders, getUsers and getCallState. Once that call ends, they
 * have nothing to act on. Listeners are keyed by call id, so a caller needs the id that startCall
 * returns before it can listen. That id is null when the client could not place the call.
 */
package app.chat.core.voip;

import android.util.Pair;

import com.melbevex.sdk.call.Call;
import com.melbevex.sdk.call.VideoFlags;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import me.galmevan.core.database.model.User;
import me.galmevan.core.network.model.response.BaseResponse;
import me.galmevan.core.network.model.response.ConferenceResponse;
import me.galmevan.core.util.CallState;

/**
 * The app's calls: places and receives calls over the call client, keeps the current call and
 * its peer, hands each call's events to the listeners registered for its id, and runs the
 * conference requests of the backend. Implemented by VoipCallManager.
 */
public interface ChatSession {

    /** Calls destination (a user id, with the video marker for video calls) for user; returns the call id, or null when the client can't place it. */
    String startCall(User user, String destination, VideoFlags videoFlags);

    /** The live call with this id, or null. */
    Call getCall(String callId);

    /** The call in progress (placed, ringing, incoming or connected), or null. */
    Call getCurrentCall();

    /** Every live call. */
    List<Call> getCalls();

    /** The state of the current call; DISCONNECTED without one. */
    CallState getCallState();

    /** Hangs up the current call. */
    void hangup();

    /** Mutes the current call's microphone, or unmutes it when muted. */
    void toggleMute();

    /** Whether the current call sends video. */
    boolean isVideoEnabled();

    /** The headers of the current call (for a conference, X-Conference-Id); empty without one. */
    Map<String, String> getHeaders();

    /** The peers of the current call. */
    List<User> getUsers();

    /** Records who is on the other side of callId. */
    void setUserInfo(String callId, String userId, String userName);

    /** The account an incoming call is for (several accounts share the app). */
    void setRemoteUser(String userId);

    /** The account the calls are made and taken by. */
    String getCurrentUserId();

    void addListener(String callId, CallEvents listener);

    void removeListener(String callId, CallEvents listener);

    /**
     * These are aliases only; the pairs reach the same registry as addListener and removeListener,
     * so names may be mixed between adding and removing.
     */
    default void addCallListener(String callId, CallEvents listener) {
        addListener(callId, listener);
    }

    default void removeCallListener(String callId, CallEvents listener) {
        removeListener(callId, listener);
    }

    /** Makes a conference of the current call and users. */
    Single<ConferenceResponse> createConference(List<String> users);

    /** Adds users to the conference. */
    Single<ConferenceResponse> inviteUsers(String conferenceId, List<String> users);

    /** The conference with the id of the current account, which the screen leaves out of the participants. */
    Single<Pair<ConferenceResponse, String>> fetchConferenceInfo(String conferenceId);

    /** Removes userId from the conference of call. */
    Single<BaseResponse> sendMessage(Call call, String conferenceId, String userId);
}
