/*
 * Runs the call screen. It reads call and user extras from the launching intent, shows
 * participants in a grid whose column count follows the participant count, and starts or resumes a
 * conference through the presenter. The presenter answers through the ConferenceView callbacks,
 * which play or stop a looping ringtone, pass call state to CallService, update the participant
 * list and adapter, or close the screen. A proximity listener takes and drops a wake lock while
 * the screen is resumed. The title joins participant names and, after layout, shortens itself to a
 * "+N" counter when it is ellipsized.
 */
package me.galmevan.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import com.melbevex.sdk.Melbevex
import com.melbevex.sdk.audio.AudioDevice
import kotlinx.android.synthetic.main.activity_call.*
import me.galmevan.core.util.log.Logger
import me.galmevan.app.call.presenter.ConferencePresenter
import me.galmevan.app.call.presenter.ConferenceView
import me.galmevan.app.adapter.CallParticipantAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.app.dialogs.InstanceKeys as MemberPickerKeys
import me.galmevan.app.service.voip.CallService
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.core.database.model.User
import me.galmevan.core.util.Constants
import java.io.IOException

class CallActivity : BaseActivity<ConferencePresenter>(), ConferenceView, CallParticipantAdapter.OnParticipantCancelListener {
    private var ringtonePlayer: MediaPlayer? = null
    private var powerManager: PowerManager? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var sensorManager : SensorManager? = null
    private var proximitySensor : Sensor? = null
    private var sensorListener: SensorEventListener? = null
    private lateinit var conferenceAdapter: CallParticipantAdapter
    /**
     * List from presenter.getParticipants(), changed in place by showParticipants, showTitle,
     * showInvitees and onParticipantCancelClick; while it is null, all those updates do nothing.
     */
    private var participants: MutableList<User>? = null
    private var userId: String? = null
    private var userName: String? = null
    /**
     * Starts as "" rather than null, so initView's last branch (no ONGOING_CALL and no call_id
     * extra) still calls startConference with an empty id when userId and userName are set.
     */
    private var callId: String? = ""
    private var layoutManager: GridLayoutManager? = null
    private var displayTitle: String? = null
    /**
     * Level passed to newWakeLock; it stays 32 unless the reflective field lookup in initView
     * succeeds.
     */
    private var wakeLockFlag: Int = 32
    /**
     * Grid columns equal the participant count for one or two participants and are capped at
     * three, e.g. 5 participants give 3 columns.
     */
    private val maxSpanCount = 3
    private var titleObserver: ViewTreeObserver? = null
    /**
     * Runs on global layouts after updateTitle. Once the text has a layout with at least one line,
     * it checks the last line for ellipsis and then removes itself, so it acts once per
     * updateTitle call.
     */
    private val titleLayoutListener = {
        if(txtDisplayName.layout != null) {
            val layout = txtDisplayName.layout
            val linesCount = layout.lineCount
            if(linesCount > 0) {
                if(layout.getEllipsisCount(linesCount - 1) > 0) {
                    Logger.debug("Text is ellipsized")
                    val text = txtDisplayName.layout.text
                    val names = text.toString()
                    if(names.contains(",")) {
                        // Replace the names that do not fit with a "+N" counter
                        val remainingNames = names.substring(0, names.lastIndexOf(','))
                        val splitNames = remainingNames.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        // Example: updateTitle sets "Ann, Bob, Cy " and it is ellipsized; cutting
                        // at the last comma leaves "Ann, Bob", which splits into 2 names, so with
                        // 3 adapter items the title becomes "Ann, Bob, +1". Only the last name is
                        // replaced, and N counts adapter items, not participants.
                        val overTitle = StringBuilder()
                                .append(names, 0, names.lastIndexOf(','))
                                .append(", ")
                                .append("+")
                                .append((conferenceAdapter.items.size - splitNames.size).toString()).toString()

                        txtDisplayName.text = overTitle
                    }
                }
                else {
                    Logger.debug("Text is not ellipsized")
                }

                removeTitleListener()
            }
        }
    }
    private val titleGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { titleLayoutListener() }

    /**
     * Flips the button and passes its new state to presenter.setVideoEnabled; the analytics event
     * is chosen from that new state.
     */
    private fun toggleMute() {
        btnMute.isActivated = !btnMute.isActivated
        presenter.setVideoEnabled(btnMute.isActivated)

        AnalyticsLogger.instance.logSingleParamAltEvent(this,if(btnMute.isActivated)Constants.muteEnabledEvent else Constants.toggleDisabledEvent)
    }

    /**
     * The button state flips on its own, while the route is chosen from the device that is active
     * now: speaker moves to another device, anything else moves to the speaker.
     */
    private fun toggleSpeaker() {
        btnSpeaker.isActivated = !btnSpeaker.isActivated
        if (Melbevex.getAudioDeviceManager().activeDevice === AudioDevice.SPEAKER) {
            // Prefer any device other than the speaker and the earpiece, e.g. a headset
            var audioDevice = AudioDevice.EARPIECE
            // The last matching device in the list wins; when only the speaker and the earpiece
            // exist, EARPIECE stays selected.
            for (device in Melbevex.getAudioDeviceManager().audioDevices) {
                if (device.name != AudioDevice.SPEAKER.name && device.name != AudioDevice.EARPIECE.name) {
                    audioDevice = device;
                }
            }
            Melbevex.getAudioDeviceManager().selectAudioDevice(audioDevice);
        } else {
            Melbevex.getAudioDeviceManager().selectAudioDevice(AudioDevice.SPEAKER);
        }

        AnalyticsLogger.instance.logSingleParamAltEvent(this,if(btnSpeaker.isActivated)Constants.speakerEnabledEvent else Constants.toggleDisabledEvent)
    }

    private fun showComingSoon() {
        showMessage(getString(R.string.comingsoon_text))
    }

    override fun getLayoutResId(): Int = R.layout.activity_call

    override fun setupComponents() {
        appComponent.inject(this)
    }

    override fun initView() {
        toolbar.showWithActionImage(this, "", R.drawable.ic_addparticipant_call)
        Logger.debug("MUTE STATUS: " + btnMute.isActivated)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        toolbar.setImageAction1Visibility(false)
        toolbar.hideShadow()
        toolbar.setBackButtonImageResource(R.drawable.ic_btn_back_glow)
        // Full screen, shown over the lock screen, turning the screen on and dismissing the keyguard
        window.setFlags(6816768, 6816768)
        txtStatus.setText(getString(R.string.call_connecting))

        // The `!!` requires the launching intent to carry extras; without them this throws
        // NullPointerException.
        userId = intent.extras!!.getString("USER_ID")
        userName = intent.extras!!.getString("USER_NAME")
        participants = presenter.getParticipants()
        val isCallInitiator = intent.extras!!.getBoolean("is_call_initiator")
        // An absent is_conference_admin key counts as false; the flag is handed to the adapter.
        val isAdmin = intent.extras!!.containsKey("is_conference_admin") && intent.extras!!.getBoolean("is_conference_admin")

        conferenceAdapter = CallParticipantAdapter(this, isAdmin)
        layoutManager = GridLayoutManager(this, 1)
        rvParticipants.setLayoutManager(layoutManager)
        rvParticipants.setItemAnimator(DefaultItemAnimator())
        rvParticipants.adapter = conferenceAdapter

        // Without a conference_id extra this is a private call, and the local user is built as an
        // already connected participant.
        val currentUser = if (intent.extras?.containsKey("conference_id") == false) {
            val tempUser = User(userId!!, userName ?: "")
            tempUser.state = "connected"
            AnalyticsLogger.instance.logSingleParamEvent(this,Constants.privateCallEvent)
            tempUser
        } else {
            AnalyticsLogger.instance.logSingleParamEvent(this,Constants.conferenceCallEvent)
            null
        }

        // The local user is added only when the presenter's list is empty, and the column count
        // then stays 1. A null list becomes 1 through the elvis operator, which takes the else
        // branch, where let does nothing.
        if ((participants?.size ?: 1) <= 0) {
            if(currentUser != null)
                participants?.add(currentUser)
        }
        else {
            participants?.let {
                layoutManager?.setSpanCount(if (it.size > 2) maxSpanCount else it.size)
            }
        }

        participants?.let {
            conferenceAdapter.setParticipants( it)
        }

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        proximitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)

        // Reflective lookup of the wake lock level; any Throwable is ignored and wakeLockFlag
        // keeps its current value.
        try
        {
            val field = PowerManager::class.java.javaClass.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK")
            wakeLockFlag = field.getInt(null)
        }
        catch (ignored: Throwable)
        {
        }

        try
        {
            val field = PowerManager::class.java.javaClass.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK")
            wakeLockFlag = field.getInt(null)
        }
        catch (ignored: Throwable)
        {
        }

        // MediaPlayer.create returns an already prepared player, and reset returns it to the idle
        // state. That is required before setAudioStreamType and setDataSource, which point it
        // again at the same raw resource, now on the voice call stream and looping. A failed
        // prepare is only printed, and the player stays non-null.
        val descriptor = resources.openRawResourceFd(R.raw.ringingtone)

        ringtonePlayer = MediaPlayer()
        ringtonePlayer = MediaPlayer.create(this, R.raw.ringingtone)
        ringtonePlayer?.reset()
        ringtonePlayer?.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
        ringtonePlayer?.isLooping = true
        try
        {
            ringtonePlayer?.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            ringtonePlayer?.prepare()
        }
        catch (e: IOException)
        {
            e.printStackTrace()
        }


        // onNewIntent calls initView again, so the previous listener and any held wake lock are
        // cleared before new ones are made.
        sensorManager?.unregisterListener(sensorListener)
        if (wakeLock?.isHeld == true) wakeLock?.release()
        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager?.newWakeLock(wakeLockFlag, localClassName)

        // Turn the screen off while the phone is held close to the face
        sensorListener = object : SensorEventListener
        {
            override fun onSensorChanged(event: SensorEvent)
            {
                val sensor = event.sensor
                if (sensor.getType() == Sensor.TYPE_PROXIMITY)
                {
                    // A reading of exactly 0 counts as near and takes the lock; any other reading
                    // releases it. The isHeld checks keep the calls from stacking.
                    if (event.values[0] == 0f)
                    {
                        if (wakeLock?.isHeld == false)
                        {
                            wakeLock?.acquire()
                        }
                    }
                    else
                    {
                        if (wakeLock?.isHeld == true)
                        {
                            wakeLock?.release()
                        }
                    }
                }
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int)
            {

            }
        }
        sensorManager?.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)

        // Three start paths: ONGOING_CALL joins and then calls removeParticipant with the call id;
        // call_id alone joins and then calls switchCamera; otherwise startConference gets false as
        // its fourth argument and showHistory follows.
        if (intent.extras != null && intent.extras?.containsKey("ONGOING_CALL") == true) {
            Logger.debug("ON GOING CALL")
            callId = intent.extras!!.getString("call_id")
            if (callId != null && userId != null && userName != null) {
                presenter.startConference(callId as String, userId as String, userName as String, true, false)
                presenter.removeParticipant(callId as String)
            }
            // The status text comes from CALL_STATUS, or is blank when that key is absent.
            txtStatus.text = if (intent.extras!!.containsKey("CALL_STATUS")) intent.extras!!.getString("CALL_STATUS") else ""
        } else {
            if (intent.extras != null && intent.extras?.containsKey("call_id") == true) {
                Logger.debug("CONTAINS CALL ID")
                callId = intent.extras!!.getString("call_id")
                if (callId != null && userId != null && userName != null) {
                    presenter.startConference(callId as String, userId as String, userName as String, true, false)
                    presenter.switchCamera()
                }
            } else {
                if (callId != null && userId != null && userName != null) {
                    presenter.startConference(callId as String, userId as String, userName as String, false, false)
                    presenter.showHistory()
                }
            }
        }

        // The toolbar action image opens the member picker with the current participants;
        // onActivityResult handles the result under requestCode.
        disposables?.let {
            it.add(toolbar.clicks(ToolbarGalmevan.ToolbarElement.IMAGE_ACTION_1)
                    .subscribe( {
                        val list = participants
                        if (list != null) {
                                startActivityForResult(MemberPickerActivity.createIntent(this,
                                        list,
                                        MemberPickerActivity.TYPE_CONFERENCE),
                                        requestCode)
                        }
                    }))
        }

        updateTitle()

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, Constants.callScreenName, null)

        btnHangup.setOnClickListener { presenter.endCall()}
        btnMute.setOnClickListener { toggleMute() }
        btnSpeaker.setOnClickListener { toggleSpeaker() }
        btnVideo.setOnClickListener { showComingSoon() }
    }

    /**
     * Shows or hides the toolbar action image, the add-participant icon set in initView.
     */
    override fun setMuteState(isMuted: Boolean) {
        toolbar.setImageAction1Visibility(isMuted)
    }

    /**
     * Stops the ringing, hides progress and applies the mute button's state to the presenter
     * again.
     */
    override fun setCameraState(cameraEnabled: Boolean)
    {
        presenter.setVideoEnabled(btnMute.isActivated)
        hideProgress()
        toolbar.setImageAction1Visibility(cameraEnabled)
        ringtonePlayer?.stop()
    }

    override fun setSpeakerState(speakerEnabled: Boolean) {

    }

    /**
     * Ends the screen: it stops the ringtone, stops CallService with actionCallEnded, calls
     * presenter.toggleMute and finishes.
     */
    override fun showLoading() {
        ringtonePlayer?.stop()
        val intent = Intent(this, CallService::class.java)
        intent.action = CallService.actionCallEnded
        stopService(intent)
        presenter.toggleMute()
        finish()
    }

    override fun hideLoading() {

    }

    /**
     * Calls setProgressVisibility with GONE, which reaches hideProgress.
     */
    override fun showCallEnded() {
        presenter.setVideoEnabled(true)
        setProgressVisibility(View.GONE, false)
    }

    /**
     * Starts the looping ringtone and sends the call id and user to CallService. On Android O and
     * later the service is started as a foreground service, which must then call startForeground.
     */
    override fun showNotice(callId: String?) {
        ringtonePlayer?.start()
        txtStatus.text = getString(R.string.call_ringing)
        val intent = Intent(this, CallService::class.java)
        intent.action = CallService.actionCallRinging
        intent.putExtra("call_id", callId)
        intent.putExtra("USER_ID", userId)
        intent.putExtra("USER_NAME", userName)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    override fun showToast(message: String) {
        txtStatus.text = message
    }

    /**
     * Replaces the contents in place, so the same list object stays shared; the column count
     * changes only when the new list is non-empty.
     */
    override fun showParticipants(participants: List<User>) {
        this.participants?.clear()
        this.participants?.addAll(participants)
        this.participants?.let {
            if (it.size > 0) {
                layoutManager?.setSpanCount(if (it.size > 2) maxSpanCount else it.size)
            }
        }
        this.participants?.let {
            conferenceAdapter.setParticipants(it)
        }
        updateTitle()
    }

    /**
     * The cast throws on a null id. The adapter gets a User built from the id alone.
     */
    override fun showStatus(id: String?) {
        conferenceAdapter.updateParticipantState(User(id as String), "connected")
    }

    override fun showError(message: String) {
        ringtonePlayer?.stop()
        presenter.toggleMute()
        finish()
    }

    override fun showVideoStream(device: AudioDevice) {

    }

    override fun showParticipantsDump() {

    }

    /**
     * Removes the participant matching a User built from the id. When none remain, or the list is
     * null, the screen stops the ringtone, calls toggleMute and finishes, but, unlike showLoading,
     * does not stop CallService.
     */
    override fun showTitle(id: String) {
        val user = User(id)
        participants?.remove(user)

        if ((participants?.size ?: 0)  > 0) {
            participants?.let {
                layoutManager?.setSpanCount(if (it.size > 2) 3 else it.size)
            }
            conferenceAdapter.removeParticipant(user)
            updateTitle()
        } else {
            ringtonePlayer?.stop()
            presenter.toggleMute()
            finish()
        }
    }

    /**
     * Removes the user from the local list only, not from the adapter, and sends a message with
     * the user id when the presenter has a conference name.
     */
    override fun onParticipantCancelClick(user: User) {
        participants?.remove(user)
        presenter.getConferenceName()?.let {
            presenter.sendMessage(it, user.id)
        }
    }

    /**
     * ViewTreeObserver throws IllegalStateException once it is no longer alive; here that is
     * ignored.
     */
    private fun removeTitleListener() {
        try {
            titleObserver?.removeOnGlobalLayoutListener(titleGlobalLayoutListener)
        }
        catch(e: IllegalStateException) {
        }
    }

    /**
     * Names come from the adapter items when there are any, otherwise from participants. Each is
     * followed by ", ", and deleting the char at length-2 drops the final comma, so "Ann, Bob, "
     * becomes "Ann, Bob ". Every call adds the layout listener again, and that listener removes
     * itself after its first pass.
     */
    private fun updateTitle() {

        if(participants != null && (participants as MutableList<User>).size > 0) {
            val title  = StringBuilder()
            val adapterItems = conferenceAdapter.items
            if (adapterItems.size > 0) {
                for( user in adapterItems )
                {
                    title.append(user.name).append(", ")
                }
            } else {
                participants?.let {
                    for (user in it) {
                        title.append(user.name).append(", ")
                    }
                }
            }

            Logger.debug("FINAL TITLE: " + title)
            displayTitle = title.deleteCharAt(title.toString().length-2).toString()
            txtDisplayName.text = displayTitle
            titleObserver = txtDisplayName.viewTreeObserver
            titleObserver?.addOnGlobalLayoutListener(titleGlobalLayoutListener)
        }
    }

    /**
     * The whole initView runs again for the new intent, recreating the adapter, player, wake lock
     * and sensor listener.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setIntent(intent)
        initView()
    }

    /**
     * The requestCode parameter hides the companion property, hence the Companion qualifier.
     * Picked users with null ids are skipped, and nothing is sent when userId is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {
            data?.let {
                if (requestCode == Companion.requestCode) {

                    val invitedUsers: MutableList<String> = mutableListOf()
                    val memberArray: List<User>? = it.getParcelableArrayListExtra(MemberPickerKeys.getUserKey())
                    memberArray?.let {
                        for (user in memberArray) {
                            invitedUsers.add(user.id ?: continue)
                        }
                    }
                    userId?.let { presenter.inviteUsers(it, invitedUsers) }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Stops proximity handling and releases the wake lock while the screen is not in front;
     * onResume registers the same listener again.
     */
    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(sensorListener);
        if (wakeLock?.isHeld == true) wakeLock?.release()
    }

    override fun onResume() {
        super.onResume()
        sensorManager?.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    /**
     * Stops the ringtone, the sensor listener and any pending title listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        ringtonePlayer?.stop()
        sensorManager?.unregisterListener(sensorListener)
        removeTitleListener()
    }

    /**
     * requestCode exposes the fixed value used to match the member picker result.
     */
    companion object {
        private var memberPickerRequestCode : Int = 23
        val requestCode : Int
            get() = Companion.memberPickerRequestCode
    }

    /**
     * Adds only users not already contained in participants, yet the adapter gets the whole list.
     * An empty list makes the range 0..-1, so the loop does not run.
     */
    override fun showInvitees(list: MutableList<User>?) {
        list?.let {
            for(i in 0.. list.size-1) {
                val user = it.get(i)
                participants?.let {
                    if (!it.contains(user)) {
                        participants?.add(user)
                    }
                }
            }
        }

        (participants?.size ?: 0).let {
            if(it > 0) {
                participants?.let { layoutManager?.setSpanCount(if (it.size > 2) maxSpanCount else it.size) }

            }
        }

        conferenceAdapter.addParticipants(list.orEmpty())
        updateTitle()
    }

    /**
     * Adapter cancel callback, sent the same way as onParticipantCancelClick.
     */
    override fun onCancel(user: User) {
        onParticipantCancelClick(user)
    }

    override fun showInvitesSent() {
        showMessage(getString(R.string.invites_sent))
    }

    /**
     * The call is connected: the ringing stops and the call service shows the ongoing call with
     * its hang-up action (as showNotice does for ringing).
     */
    override fun showReconnecting() {
        ringtonePlayer?.stop()
        txtStatus.text = getString(R.string.ongoing_call_notification_text)
        val intent = Intent(this, CallService::class.java)
        intent.action = CallService.actionCallAnswered
        intent.putExtra("call_id", callId)
        intent.putExtra("USER_ID", userId)
        intent.putExtra("USER_NAME", userName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    /**
     * VISIBLE calls the one-argument showLoading, not this class's no-argument override that ends
     * the call.
     */
    private fun setProgressVisibility(visibility: Int, cancelable: Boolean) {
        if (visibility == View.VISIBLE) showLoading(cancelable) else hideProgress()
    }
}
