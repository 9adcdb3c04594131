/*
 * Runs one voice or video call, or a conference, for a ConferenceView by reacting to call SDK,
 * signaling and audio-device callbacks. startConference(callId, userId, userName, incoming, video)
 * has to run first: it fills the lateinit ids, registers with the signaling manager and fetches
 * the audio device manager. showHistory then connects or logs in as needed, or goes straight to
 * onLoginSuccess, which places the outgoing call, keeps it in a weak reference and calls
 * switchCamera to bind listeners and start or answer it. Callbacks read that weak reference and
 * post view updates through handler, conference requests run as Rx streams kept with
 * addDisposable, and detach removes both listener registrations.
 */
package me.galmevan.app.call.presenter

import app.chat.BasePresenter
import app.chat.core.voip.CallEvents
import app.chat.core.voip.VoipListener as CallSessionEvents
import app.chat.core.voip.CallSignaling
import app.chat.core.voip.ChatSession
import com.melbevex.sdk.Melbevex
import com.melbevex.sdk.call.Call
import com.melbevex.sdk.call.Endpoint
import com.melbevex.sdk.call.EndpointListener
import com.melbevex.sdk.call.VideoStream
import com.melbevex.sdk.call.VideoFlags
import com.melbevex.sdk.audio.VideoQuality
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import me.galmevan.core.util.log.Logger
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.ConferenceParticipantStatusResponse
import me.galmevan.core.network.model.response.ConferenceResponse
import me.galmevan.core.util.CallState
import me.galmevan.core.util.Constants
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper

/**
 * videoCall only picks the suffix appended to the callee name in onLoginSuccess; the video flags
 * come from the video argument of startConference.
 */
class CallPresenter(
    private val sessionManager: CallSignaling,
    private val voxCallManager: ChatSession,
    userDao: UserDao,
    private val preferences: UserSessionManager,
    private val videoCall: Boolean
) : CallEvents, EndpointListener, CallSessionEvents, com.melbevex.sdk.audio.AudioDeviceListener,
    BasePresenter<ConferenceView>(), ConferencePresenter {

    /**
     * Taken from super.view once, at construction; the methods below reach the view through
     * requireView instead.
     */
    override var view: ConferenceView? = super.view

    /**
     * Stays null until startConference, so a bindCall before then skips audio listener
     * registration through the safe calls.
     */
    private var audioDeviceManager: com.melbevex.sdk.audio.AudioDeviceManager? = null

    /**
     * Set by startConference and replaced by onLoginSuccess; detach reads it, so detaching before
     * either has run throws UninitializedPropertyAccessException.
     */
    private lateinit var callID: String

    /**
     * Set in startConference; onLoginSuccess uses it to build the callee and onCallConnected
     * passes it to setUserInfo.
     */
    private lateinit var userID: String

    private lateinit var userName: String

    private var videoQuality = VideoQuality.VIDEO_QUALITY_MEDIUM

    /**
     * Chooses between answer and start in switchCamera.
     */
    private var isIncoming: Boolean = false

    /**
     * Set from the same video argument as audioEnabled; only the answer settings in switchCamera
     * read it.
     */
    private var videoEnabled = false

    private var audioEnabled = false

    /**
     * Held weakly, so this presenter does not keep the Call reachable; get() can return null at
     * any time, which is why every user checks it first.
     */
    private var currentCall = WeakReference<Call>(null)

    /**
     * Filled by onRemoteVideoStreamAdded, mapping each remote stream to the endpoint that sent it.
     */
    private val remoteStreams = HashMap<VideoStream, Endpoint>()

    override fun detachFromCall() {
        super.detachFromCall()
    }

    override fun onCallCleared() {
        requireView.showError("")
    }

    override fun onCallAudioStarted() {
        currentCall.get()?.let {
            Logger["onCallAudioStarted: ${it.callId}"]
            // The view is updated through handler; when handler is null the camera state is not
            // shown.
            handler?.post {
                requireView.setCameraState(
                    voxCallManager.isVideoEnabled()
                )
            }
        }
    }

    override fun onCallAudioStopped() {
        super.onCallAudioStopped()
    }

    /**
     * Null when the call headers carry no X-Conference-Id; inviteUsers relies on this to choose
     * between joining and creating a conference.
     */
    override fun getConferenceName(): String? =
        voxCallManager.getHeaders()["X-Conference-Id"]

    override fun getParticipants(): List<User> {
        // toMutableList builds a new list, so callers can change it without touching the session's
        // users.
        return voxCallManager.getUsers().toMutableList()
    }

    override fun detach() {
        Logger["REMOVE VOX CLIENT LISTENER"]
        sessionManager.removeListener(this)
        Logger["CALL ID: $callID"]
        // Uses the last stored callID, so only listeners registered under that id are removed
        // here.
        voxCallManager.removeListener(callID, this)
        super.detach()
    }

    fun addToConference(conferenceId: String, users: List<String>) {
        // The subscription goes to addDisposable; doOnSubscribe hands the view to RxHelper with
        // the flags true and false, and errors go to RxHelper.errorConsumer.
        addDisposable(
            voxCallManager.inviteUsers(conferenceId, users)
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView, true, false))
                .subscribe(Consumer<ConferenceResponse> {
                    requireView.showInvitesSent()
                }, RxHelper.errorConsumer(requireView))
        )
    }

    override fun endCall() {
        currentCall.get()?.let {
            Logger["HANGUP"]
            // The cast gives the null a type so that the call resolves to the overload of hangup that
            // takes a String map.
            it.hangup(null as Map<String, String>?)
            voxCallManager.toggleMute()
        } ?: kotlin.run {
            // Reached when the weak reference is empty; the error is posted so the view is touched
            // on handler's thread.
            handler?.post { requireView.showError("call null") }
        }
    }

    override fun onLoginSuccess(status: String) {
        Logger["LOGIN SUCCESS"]
        // The callee is userID followed by the suffix chosen by videoCall; the !! throws
        // NullPointerException if startCall returns null.
        callID = voxCallManager.startCall(
            User(userID, userName),
            "$userID${Constants.AnalyticsEvents.getCallSuffix(videoCall)}",
            VideoFlags(audioEnabled, audioEnabled)
        )!!
        // getCall may return null, in which case switchCamera finds an empty reference and shows
        // "invalid call".
        val call = voxCallManager.getCall(callID)
        currentCall = WeakReference(call)
        switchCamera()
    }

    override fun onError(message: String) {
        if (requireView == null) {
            Logger["VIEW IS NULL"]
        } else {
            requireView.showToast(message)
        }
    }


    override fun toggleMute() {
        voxCallManager.toggleMute()
    }

    override fun switchCamera() {
        Logger["START CALL"]
        val incomingCall = currentCall.get()
        if (incomingCall == null) {
            requireView.showError("invalid call")
            Logger["CallPresenter: start: call is invalid"]
            return
        }
        // Listeners are bound before answer or start, so events raised while the call starts reach
        // this presenter.
        bindCall(incomingCall.callId, true)
        if (isIncoming) {
            try {
                // The answer settings carry audioEnabled and videoEnabled; a CallException is only
                // logged and followed by showLoading.
                val s = com.melbevex.sdk.call.CallSettings()
                s.videoFlags = VideoFlags(audioEnabled, videoEnabled)
                incomingCall.answer(s)
            } catch (e: com.melbevex.sdk.call.CallException) {
                Logger["CallPresenter: answer exception: ${e.message}"]
                handler?.post { requireView.showLoading() }
            }
        } else {
            try {
                // Outgoing path: a failed start is handled the same way as a failed answer.
                incomingCall.start()
            } catch (e: com.melbevex.sdk.call.CallException) {
                Logger["CallPresenter: startException: ${e.message}"]
                handler?.post { requireView.showLoading() }
            }
        }
    }

    override fun onAudioRouteChanged(route: String?) {
        super.onAudioRouteChanged(route)
    }

    /**
     * Not logged in with a DISCONNECTED client: connect and return. Otherwise, a stored USER_ID
     * that differs from sessionManager.userId is copied over and login runs, and a match calls
     * onLoginSuccess directly. A non-LOGGEDIN state with any other client state falls through to
     * this id check.
     */
    override fun showHistory() {
        if (sessionManager.authState != Constants.AuthState.LOGGEDIN) {
            val client = sessionManager.getClient()
            if (client?.clientState == com.melbevex.sdk.client.ClientState.DISCONNECTED) {
                sessionManager.connect(preferences.getScopedString("USER_ID"))
                return
            }
        }

        if (sessionManager.userId != preferences.getScopedString("USER_ID")) {
            sessionManager.userId = preferences.getScopedString("USER_ID")
            // The outcome is expected through the onLoginSuccess or onLoginFailed callbacks this
            // class implements.
            sessionManager.login()
        } else {
            onLoginSuccess("")
        }
    }

    override fun onCallDisconnected(
        callID: String,
        headers: Map<String, String>,
        answeredElsewhere: Boolean
    ) {
        voxCallManager.getCall(callID)?.let {
            Logger["onCallDisconnected: ${it.callId}"]
            // Listeners are removed first, so the ended call sends no further events here.
            bindCall(callID, false)
            handler?.post {
                // Only calls without the X-Is-Conference header change the view; conference calls
                // just log their headers.
                if (!headers.containsKey("X-Is-Conference")) {
                    Logger["HEADER IS NULL"]
                    requireView.hideLoading()
                    requireView.showLoading()
                } else {
                    Logger["HEADERS: $headers"]
                }
            }
        } ?: kotlin.run {
            // Reached whenever the session has no call for callID.
            Logger["HANDLER IS NULL"]
        }
    }

    override fun onCallFailed(callID: String, code: Int, reason: String, headers: Map<String, String>) {
        voxCallManager.getCall(callID)?.let {
            Logger["onCallFailed: ${it.callId}, code: $code"]
            // As in onCallDisconnected, the call is unbound and the view is told only when the
            // call is not a conference.
            bindCall(callID, false)
            handler?.post {
                if (!headers.containsKey("X-Is-Conference")) {
                    requireView.showError(reason)
                } else {
                    Logger[headers.toString()]
                }
            }
        }
    }

    override fun onConnectionClosed() {
        super.onConnectionClosed()
    }

    override fun removeParticipant(participantId: String) {
        if (currentCall.get() == null) {
            Logger["CallPresenter: start: call is invalid"]
            return
        }
        // participantId is passed to bindCall as a call id, so listeners are attached only if the
        // session knows a call with that id.
        bindCall(participantId, true)
        try {
            // The view is updated only while the call state is CONNECTED; any exception from the
            // check or the view is discarded.
            if (voxCallManager.getCallState() == CallState.CONNECTED) {
                requireView.setMuteState(
                    voxCallManager.isVideoEnabled()
                )
            }
        } catch (ex: Exception) {
        }
    }

    override fun onCallOnHold() {
        super.onCallOnHold()
    }

    override fun onCallEvent(statistics: com.melbevex.sdk.call.CallStatistics) {
        super.onCallEvent(statistics)
    }

    override fun onSipMessage(callId: String, text: String, headers: Map<String, String>) {
        super.onSipMessage(callId, text, headers)
    }

    // Attaches (bind = true) or detaches this presenter's endpoint, call and audio listeners.
    private fun bindCall(callId: String, bind: Boolean) {
        val call = voxCallManager.getCall(callId)
        if (call == null) {
            Logger["CallPresenter: start: call is invalid"]
            return
        }

        // Only the first endpoint gets the listener here; endpoints that join later are handled in
        // onEndpointAdded.
        val endpoint = if (call.endpoints.size > 0) call.endpoints[0] else null
        if (bind) {
            endpoint?.setEndpointListener(this)
            voxCallManager.addListener(call.callId, this)
            // Audio device events are tied to the same bind and unbind as the call listener.
            audioDeviceManager?.addListener(this)
        } else {
            endpoint?.setEndpointListener(null)
            voxCallManager.removeListener(call.callId, this)
            audioDeviceManager?.removeListener(this)
        }
    }

    override fun onCallRinging(headers: Map<String, String>) {
        currentCall.get()?.let {
            Logger["onCallRinging: ${it.callId}"]
            handler?.post {
                requireView.showNotice(it.callId)
            }
        }
    }

    fun startConference(users: List<String>) {
        addDisposable(
            voxCallManager.createConference(users)
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView, true, false))
                .subscribe(Consumer<ConferenceResponse> {
                    requireView.showInvitesSent()
                }, RxHelper.errorConsumer(requireView))
        )
    }

    override fun onParticipantStatusChanged(conferenceId: String, status: ConferenceParticipantStatusResponse) {
        handler?.post {
            // Status types not listed below are ignored.
            when (status.type) {
                "participants-added" -> {
                    // Duplicates are dropped by User equality: two participants that map to equal
                    // users appear once.
                    val array: MutableList<User> = ArrayList<User>()
                    status.participants?.forEach {
                        val user = ModelMapper.mapConferenceParticipant(it)
                        // The !! throws if a participant arrives without a state.
                        user.state = it.state!!
                        if (!array.contains(user)) {
                            array.add(user)
                        }
                    }
                    requireView.showInvitees(array)
                }
                "response-request-participants" -> {
                    val array = mutableListOf<User>()
                    status.participants?.forEach {
                        val user = ModelMapper.mapConferenceParticipant(it)
                        // The current user is left out, so the list holds only the other
                        // participants.
                        if (user.id != voxCallManager.getCurrentUserId()) {
                            user.state = it.state!!
                            array.add(user)
                        }
                    }
                    requireView.showParticipants(array)
                }
                "participant-connected" -> requireView.showStatus(status.participantUserID!!)
                "participant-removed", "participant-disconnected" -> requireView.showTitle(status.participantUserID!!)
                "prepare-conference" -> {
                    // The end screen shows only when someone other than the current user sent
                    // prepare-conference.
                    if (status.participantUserID!! != voxCallManager.getCurrentUserId()) {
                        requireView.showCallEnded()
                    }
                }
            }
        }
    }

    override fun onLocalVideoStreamRemoved(videoStream: VideoStream?) {
        currentCall.get()?.let {
            Logger["onLocalVideoStreamRemoved: ${it.callId}"]
        }
    }

    override fun inviteUsers(callId: String, users: MutableList<String>) {
        // With a conference id, the users are added to it. Otherwise callId is appended to the
        // caller's list and a new conference is created: users [a, b] and callId c become [a, b,
        // c].
        if (voxCallManager.getHeaders().containsKey("X-Conference-Id")) {
            conferenceName?.let { addToConference(it, users) }
        } else {
            users.add(callId)
            startConference(users)
        }
    }

    override fun onActiveDeviceChanged(audioDevice: com.melbevex.sdk.audio.AudioDevice?) {
        handler?.post {
            requireView.showVideoStream(
                audioDevice
            )
        }
    }

    override fun onRemoteVideoStreamRemoved(endpoint: Endpoint?, videoStream: VideoStream?) {
        endpoint?.let { ep ->
            videoStream?.let { vs ->
                Logger["onRemoteVideoStreamRemoved: ${ep.id}, stream: ${vs.id}"]
            }
        }
    }

    override fun onCallConnected(headers: Map<String, String>) {
        currentCall.get()?.let {
            voxCallManager.setUserInfo(it.callId, userID, userName)
            Logger["onCallConnected: ${it.callId}"]
            handler?.post {
                requireView.showReconnecting()
            }
        }
    }

    override fun onEndpointInfoUpdated(endpoint: Endpoint) {
        currentCall.get()?.let {
            Logger["onEndpointInfoUpdated: ${it.callId} ${endpoint.id}"]
        }
    }

    override fun onLocalVideoStreamAdded(videoStream: VideoStream?) {
        currentCall.get()?.let {
            Logger["onLocalVideoStreamAdded: ${it.callId}"]
        }
    }

    override fun onRemoteVideoStreamAdded(endpoint: Endpoint?, videoStream: VideoStream?) {
        endpoint?.let { ep ->
            videoStream?.let { vs ->
                Logger["onRemoteVideoStreamAdded: ${ep.id}, stream: ${vs.id}"]
                // A stream seen again replaces its stored endpoint.
                remoteStreams[vs] = ep
            }
        }
    }

    override fun onEndpointRemoved(endpoint: Endpoint) {
        currentCall.get()?.let {
            Logger["onEndpointRemoved: ${it.callId} ${endpoint.id}"]
            // Listeners are removed from departing endpoints only while the call reference is
            // still live.
            endpoint.setEndpointListener(null)
        }
    }

    override fun onEndpointAdded(endpoint: Endpoint) {
        currentCall.get()?.let {
            Logger["onEndpointAdded: ${it.callId} ${endpoint.id}"]
            // The listener is attached to each new endpoint, adding to the first one bound in
            // bindCall.
            endpoint.setEndpointListener(this)
        }
    }

    override fun startConference(callId: String, userId: String, userName: String, incoming: Boolean, video: Boolean) {
        this.callID = callId
        this.userID = userId
        this.userName = userName
        if (incoming) {
            // An incoming call already exists in the session; for outgoing calls currentCall is
            // filled later by onLoginSuccess.
            currentCall = WeakReference(voxCallManager.getCall(callId))
        }
        // Registering here is what lets connect and login in showHistory report back to this
        // presenter.
        sessionManager.addListener(this)
        isIncoming = incoming
        videoEnabled = video
        // Audio follows the same video argument, so both flags match.
        audioEnabled = video
        audioDeviceManager = Melbevex.getAudioDeviceManager()
    }

    override fun sendMessage(type: String, body: String) {
        // Nothing is sent once the call reference is empty.
        currentCall.get()?.let { call ->
            addDisposable(
                voxCallManager.sendMessage(call, type, body)
                    .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView, true, false))
                    .subscribe(Consumer<BaseResponse> {
                        requireView.showInvitesSent()
                    }, RxHelper.errorConsumer(requireView))
            )
        }
    }

    override fun setVideoEnabled(enabled: Boolean) {
        currentCall.get()?.let {
            Logger["TOGGLE AUDIO TO $enabled"]
            // enabled false mutes the call and true unmutes it, and the view's speaker state
            // follows the same value.
            it.setMuted(!enabled)
            handler?.post { requireView.setSpeakerState(enabled) }
        }
    }

    /**
     * Changes to the list of audio devices are ignored.
     */
    override fun onAvailableDevicesChanged(devices: MutableList<out com.melbevex.sdk.audio.AudioDevice>?) {

    }

    override fun onLoginFailed(reason: com.melbevex.sdk.client.LoginError) {
        Logger["LOGIN FAILED REASON: ${reason.name}"]
        // The view shows the LoginError name as its error text.
        handler?.post {
            requireView.showError(
                reason.name
            )
        }
    }

}
