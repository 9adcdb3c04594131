/*
 * Keeps every live call in maps keyed by call id (the call, its state, headers, peer, video flag,
 * mute flag and listeners), which track fills and forget empties in one place. Calls enter through
 * startCall or onIncomingCall. Both track the call, set its state, make it current and start the
 * call service with an action. The client's callbacks then update the state and pass each event to
 * the CallEvents registered under that call id. When the current call ends, another live call
 * becomes current if there is one, and the service is stopped once none remain. Conference
 * requests run on the io scheduler and deliver their results on the main thread.
 */
package me.galmevan.app.service.voip

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Pair
import app.chat.core.voip.CallEvents
import app.chat.core.voip.ChatSession
import app.network.di.ApiService
import com.melbevex.sdk.call.Call
import com.melbevex.sdk.call.CallListener
import com.melbevex.sdk.call.CallSettings
import com.melbevex.sdk.call.CallStatistics
import com.melbevex.sdk.call.Endpoint
import com.melbevex.sdk.call.VideoFlags
import com.melbevex.sdk.call.VideoStream
import com.melbevex.sdk.client.IncomingCallListener
import com.melbevex.sdk.client.MelbevexClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.ConferenceParticipantStatusResponse
import me.galmevan.core.network.model.response.ConferenceResponse
import me.galmevan.core.util.CallState
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.log.AppLog

/**
 * The app's calls over the call client: places calls (startCall) and takes the client's incoming
 * ones, keeps every live call with its peer, state and headers, and hands the client's call events
 * to the CallEvents registered for the call's id. The call service (CallService) follows the
 * current call: it is started for a placed or an incoming call and stopped when the call ends. Conferences are
 * made and changed through the backend (VoipAPI).
 *
 * The caller's id and name travel to the callee in the call headers X-Caller-Id / X-Caller-Name.
 */
class VoipCallManager(
    context: Context,
    private val client: MelbevexClient?,
    private val userDao: UserDao,
    private val userSessionManager: UserSessionManager,
    private val apiService: ApiService
) : ChatSession, CallListener, IncomingCallListener {

    /**
     * Holds the application context, so this long-lived object keeps no activity alive. It falls
     * back to the given context when that returns null.
     */
    private val context: Context = context.applicationContext ?: context

    /**
     * Concurrent maps, because client callbacks and UI calls can arrive on different threads.
     * Every map is keyed by call id and cleared in forget.
     */
    private val calls = ConcurrentHashMap<String, Call>()
    private val callStates = ConcurrentHashMap<String, CallState>()
    private val callHeaders = ConcurrentHashMap<String, MutableMap<String, String>>()
    private val callUsers = ConcurrentHashMap<String, User>()
    private val callVideo = ConcurrentHashMap<String, Boolean>()
    private val mutedCalls = ConcurrentHashMap.newKeySet<String>()
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<CallEvents>>()

    /**
     * The call that hangup, toggleMute and the getters act on. Null means there is no call.
     */
    @Volatile
    private var currentCallId: String? = null

    /**
     * Once setRemoteUser sets it, it takes the place of the session user in X-Caller-Id and in
     * conference lookups.
     */
    @Volatile
    private var remoteUser: String? = null

    /**
     * Built once and reused for every text message of every call.
     */
    private val statusAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        .adapter(ConferenceParticipantStatusResponse::class.java)

    init {
        // With no client, no incoming calls arrive and startCall returns null.
        client?.setIncomingCallListener(this)
    }

    // ---- ChatSession ----

    override fun startCall(user: User, destination: String, videoFlags: VideoFlags): String? {
        val voipClient = client ?: return null
        val settings = CallSettings()
        settings.videoFlags = videoFlags
        val headers = HashMap<String, String>()
        headers[headerCallerId] = getCurrentUserId()
        // An empty or unreadable name leaves the header out, and the receiving side then falls
        // back to its own lookup.
        scopedString("USER_NAME")?.let { headers[headerCallerName] = it }
        settings.extraHeaders = headers
        val call = voipClient.call(destination, settings)
        // When the client returns no call, nothing is tracked and no service is started.
        if (call == null) {
            AppLog.log("VoipCallManager: the client could not place a call to $destination")
            return null
        }
        val callId = call.callId
        // Tracked before the service starts, so getCall and getCurrentCall already return it by
        // then.
        track(call, headers, videoFlags.sendVideo)
        callUsers[callId] = user
        callStates[callId] = CallState.CONNECTING
        // A new outgoing call becomes current even when another call is still live.
        currentCallId = callId
        startCallService(actionCreateCall, callId, user, null)
        return callId
    }

    override fun getCall(callId: String?): Call? = callId?.let { calls[it] }

    override fun getCurrentCall(): Call? = currentCallId?.let { calls[it] }

    /**
     * A snapshot list, so later changes to the map do not show in it.
     */
    override fun getCalls(): List<Call> = ArrayList(calls.values)

    /**
     * No current call, or a current call already forgotten, reads as DISCONNECTED.
     */
    override fun getCallState(): CallState =
        currentCallId?.let { callStates[it] } ?: CallState.DISCONNECTED

    override fun hangup() {
        getCurrentCall()?.hangup(null)
    }

    override fun toggleMute() {
        val callId = currentCallId ?: return
        val call = calls[callId] ?: return
        // The mute flag is kept here, not read from the call, so the first toggle mutes and the
        // next one unmutes.
        val mute = !mutedCalls.contains(callId)
        if (mute) mutedCalls.add(callId) else mutedCalls.remove(callId)
        call.setMuted(mute)
    }

    override fun isVideoEnabled(): Boolean = currentCallId?.let { callVideo[it] } ?: false

    /**
     * Returns a copy, so callers cannot change the stored headers.
     */
    override fun getHeaders(): Map<String, String> =
        currentCallId?.let { callHeaders[it]?.let { headers -> HashMap(headers) } } ?: emptyMap()

    /**
     * Holds at most one user, the peer of the current call.
     */
    override fun getUsers(): List<User> =
        currentCallId?.let { callUsers[it] }?.let { listOf(it) } ?: emptyList()

    override fun setUserInfo(callId: String, userId: String, userName: String) {
        // Replaces the peer stored for the call id. It stores even when no call with that id is
        // tracked.
        callUsers[callId] = User(userId, userName)
    }

    override fun setRemoteUser(userId: String?) {
        remoteUser = userId
    }

    /**
     * Uses the remote user first, then the session's USER_ID, and the empty string when neither is
     * set.
     */
    override fun getCurrentUserId(): String = remoteUser ?: scopedString("USER_ID") ?: ""

    override fun addListener(callId: String, listener: CallEvents) {
        // A listener may register before its call exists, because the list is created on demand. A
        // listener already in the list is not added again, so it receives each event once.
        val callListeners = listeners.getOrPut(callId) { CopyOnWriteArrayList() }
        if (!callListeners.contains(listener)) {
            callListeners.add(listener)
        }
    }

    override fun removeListener(callId: String, listener: CallEvents) {
        // detachFromCall runs only for a listener that was actually registered.
        if (listeners[callId]?.remove(listener) == true) {
            listener.detachFromCall()
        }
    }

    override fun createConference(users: List<String>): Single<ConferenceResponse> {
        val callId = currentCallId
        val type = if (isVideoEnabled()) "video" else "audio"
        // The conference id from the response goes into the current call's headers, so later
        // status messages and getHeaders carry it. With no current call, nothing is stored.
        return apiService.startConference(callId, type, users)
            .doOnSuccess { conference ->
                val conferenceId = conference.id
                if (callId != null && conferenceId != null) {
                    callHeaders[callId]?.put(headerConferenceId, conferenceId)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun inviteUsers(conferenceId: String, users: List<String>): Single<ConferenceResponse> =
        apiService.addConferenceParticipant(conferenceId, users)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun fetchConferenceInfo(conferenceId: String): Single<Pair<ConferenceResponse, String>> {
        val userId = getCurrentUserId()
        // The user id is returned along with the result because it may be the remote user rather
        // than the session user.
        return apiService.getConference(userId, conferenceId)
            .map { Pair(it, userId) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun sendMessage(call: Call, conferenceId: String, userId: String): Single<BaseResponse> =
        apiService.deleteConferenceParticipant(conferenceId, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    // ---- the client's incoming calls ----

    override fun onIncomingCall(call: Call, video: Boolean, headers: MutableMap<String, String>?) {
        // Copied so the stored headers no longer depend on the client's map.
        val callHeadersCopy = HashMap(headers ?: emptyMap<String, String>())
        val endpoint = call.endpoints.firstOrNull()
        // The caller id is the X-Caller-Id header, or else the first endpoint's user name, or else
        // the empty string.
        val callerId = callHeadersCopy[headerCallerId] ?: endpoint?.username ?: ""
        // Names are looked up in order: header, local user table, endpoint display name, then the
        // id. With no header, an unknown id and display name "D", the caller is shown as "D".
        val callerName = callHeadersCopy[headerCallerName]
            ?: knownName(callerId)
            ?: endpoint?.displayName
            ?: callerId
        track(call, callHeadersCopy, video)
        val caller = User(callerId, callerName)
        callUsers[call.callId] = caller
        callStates[call.callId] = CallState.RINGING
        // An incoming call becomes current even when another call is live.
        currentCallId = call.callId
        AppLog.log("VoipCallManager: incoming call ${call.callId} from $callerId")
        // The team name is passed only when the session holds a non-empty one.
        startCallService(actionCallIncoming, call.callId, caller, scopedString("TEAM_NAME"))
    }

    // ---- the client's call events ----

    override fun onCallRinging(call: Call, headers: MutableMap<String, String>?) {
        callStates[call.callId] = CallState.RINGING
        // Null headers become an empty map, so listeners never receive null.
        each(call) { it.onCallRinging(headers ?: emptyMap()) }
    }

    override fun onCallConnected(call: Call) {
        callStates[call.callId] = CallState.CONNECTED
        // Listeners get a copy of the stored headers, including any conference id that
        // createConference added.
        val headers = callHeaders[call.callId]?.let { HashMap(it) } ?: HashMap()
        each(call) { it.onCallConnected(headers) }
    }

    override fun onCallAccepted(call: Call) {
        // Only the state changes here, and no listener is told.
        callStates[call.callId] = CallState.CONNECTED
    }

    override fun onCallAudioStarted(call: Call) {
        each(call) { it.onCallAudioStarted() }
    }

    override fun onCallDisconnected(call: Call, headers: MutableMap<String, String>?, answeredElsewhere: Boolean) {
        callStates[call.callId] = CallState.DISCONNECTED
        // Listeners are told before forget removes their list, or the event would reach no one.
        each(call) { it.onCallDisconnected(call.callId, headers ?: emptyMap(), answeredElsewhere) }
        forget(call)
    }

    override fun onCallFailed(call: Call, code: Int, reason: String?, headers: MutableMap<String, String>?) {
        callStates[call.callId] = CallState.DISCONNECTED
        each(call) { it.onCallFailed(call.callId, code, reason ?: "", headers ?: emptyMap()) }
        forget(call)
    }

    override fun onCallEnded(call: Call) {
        // A call already forgotten after a disconnect or failure is skipped, so onCallCleared
        // fires only for calls still tracked.
        if (calls.containsKey(call.callId)) {
            callStates[call.callId] = CallState.DISCONNECTED
            each(call) { it.onCallCleared() }
            forget(call)
        }
    }

    override fun onLocalVideoStreamAdded(call: Call, stream: VideoStream?) {
        each(call) { it.onLocalVideoStreamAdded(stream) }
    }

    override fun onLocalVideoStreamRemoved(call: Call, stream: VideoStream?) {
        each(call) { it.onLocalVideoStreamRemoved(stream) }
    }

    /**
     * A conference status (JSON with a "type") goes to onParticipantStatusChanged; any other text
     * is a plain message of the call.
     */
    override fun onMessageReceived(call: Call, text: String?) {
        val body = text ?: return
        val status = try {
            // Text that fails to parse is treated as a plain message, not as an error.
            statusAdapter.fromJson(body)
        } catch (e: Exception) {
            null
        }
        val headers = callHeaders[call.callId]?.let { HashMap(it) } ?: HashMap()
        // A parse without a type is also plain text. The conference id comes from the headers,
        // falling back to the call id.
        if (status?.type != null) {
            val conferenceId = headers[headerConferenceId] ?: call.callId
            each(call) { it.onParticipantStatusChanged(conferenceId, status) }
        } else {
            each(call) { it.onSipMessage(call.callId, body, headers) }
        }
    }

    override fun onSipInfoReceived(call: Call, headers: MutableMap<String, String>?) {
        // SIP INFO events reach listeners as messages with empty text.
        each(call) { it.onSipMessage(call.callId, "", headers ?: emptyMap()) }
    }

    override fun onCallInfoReceived(call: Call, headers: MutableMap<String, String>?) {
        each(call) { it.onSipMessage(call.callId, "", headers ?: emptyMap()) }
    }

    override fun onInfoReceived(call: Call, type: String?, content: String?, headers: MutableMap<String, String>?) {
        each(call) { it.onSipMessage(call.callId, content ?: "", headers ?: emptyMap()) }
    }

    override fun onEndpointAdded(call: Call, endpoint: Endpoint) {
        each(call) { it.onEndpointInfoUpdated(endpoint) }
    }

    override fun onCallStatistics(call: Call, statistics: CallStatistics) {
        each(call) { it.onCallEvent(statistics) }
    }

    // ---- helpers ----

    private fun track(call: Call, headers: Map<String, String>, video: Boolean) {
        val callId = call.callId
        calls[callId] = call
        // A concurrent copy, because createConference writes into it from its result thread.
        callHeaders[callId] = ConcurrentHashMap(headers)
        callVideo[callId] = video
        // Sends the call's events to the callbacks above.
        call.setCallListener(this)
    }

    private fun forget(call: Call) {
        val callId = call.callId
        // Unregistering first means a late event cannot write a state back after the cleanup.
        call.removeCallListener(this)
        calls.remove(callId)
        callHeaders.remove(callId)
        callUsers.remove(callId)
        callVideo.remove(callId)
        callStates.remove(callId)
        mutedCalls.remove(callId)
        listeners.remove(callId)
        // Example: calls A and B are live and A is current. When A ends, B becomes current and the
        // service keeps running. When B ends as well, the service is stopped.
        if (currentCallId == callId) {
            currentCallId = calls.keys.firstOrNull()
            if (currentCallId == null) {
                context.stopService(Intent().setClassName(context, callService))
            }
        }
    }

    private inline fun each(call: Call, event: (CallEvents) -> Unit) {
        // The list iterates over a snapshot, so a listener may remove itself while it is being
        // called.
        listeners[call.callId]?.forEach(event)
    }

    private fun scopedString(key: String): String? = try {
        // Empty values and read failures both become null, so callers handle only null.
        userSessionManager.getScopedString(key).takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }

    private fun knownName(userId: String): String? = try {
        // A lookup failure counts as an unknown user, so the name chain moves on.
        userDao.findUser(userId)?.name
    } catch (e: Exception) {
        null
    }

    private fun startCallService(action: String, callId: String, user: User, teamName: String?) {
        val intent = Intent().setClassName(context, callService)
        intent.action = action
        intent.putExtra("call_id", callId)
        intent.putExtra("USER_ID", user.id)
        intent.putExtra("USER_NAME", user.name ?: "")
        teamName?.let { intent.putExtra("TEAM_NAME", it) }
        try {
            // From API 26, starting the service in the background needs startForegroundService,
            // and the service must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: IllegalStateException) {
            AppLog.logException(e)
        }
    }

    companion object {
        /** CallService's record of the call it shows; 0 means none yet. */
        const val stateConnecting = 1
        const val stateRinging = 2
        const val stateIncoming = 3
        const val stateConnected = 4
        const val stateEnded = 5

        /**
         * CallService and the two actions it takes from here (its companion has the same
         * values). The service is named rather than referenced, so this class builds without the
         * screens the service opens.
         */
        private const val callService = "me.galmevan.app.service.voip.CallService"
        private const val actionCreateCall = "com.medupmessenger:create_Call"
        private const val actionCallIncoming = "com.medupmessenger:call_incoming"

        /**
         * onIncomingCall reads the same header names that startCall writes.
         */
        private const val headerCallerId = "X-Caller-Id"
        private const val headerCallerName = "X-Caller-Name"
        /**
         * Written by createConference and read by onMessageReceived and getHeaders.
         */
        private const val headerConferenceId = "X-Conference-Id"
    }
}
