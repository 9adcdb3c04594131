/*
 * Shows a ringing screen for an incoming call. It wakes the device, shows the caller over the lock
 * screen and prepares a looping ringtone. It also lists the caller, or the conference
 * participants, in a grid. The presenter drives the screen after init(callId): showProgress starts
 * ringing and vibration, showConferenceInfo fills the grid and title, navigateToConference opens
 * CallActivity, and showMessage and hideProgress close the screen. Answering first asks for
 * RECORD_AUDIO. Rejecting, or denying that permission, calls submitLogin, and each exit path stops
 * ringing first.
 */
package me.galmevan.app.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Pair
import android.view.WindowManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.medupmessenger.R
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_incoming_call.*
import me.galmevan.app.call.presenter.ConferenceLoginPresenter
import me.galmevan.app.call.presenter.ConferenceLoginView
import me.galmevan.app.adapter.CallParticipantAdapter
import me.galmevan.app.ui.base.BaseActivity
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.ConferenceResponse
import timber.log.Timber

/**
 * Handles incoming call
 */
class IncomingCallActivity : BaseActivity<ConferenceLoginPresenter>(),
    ConferenceLoginView, CallParticipantAdapter.OnParticipantCancelListener {

    private var userId: String? = null
    private var userName: String? = null
    private var callId: String? = null
    private var ringtonePlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var displayTitle: String? = null
    /**
     * Internal so EllipsizeLayoutListener can read the count. It is non-null only when the intent
     * carries conference_id.
     */
    internal var participants: MutableList<User>? = null
    private lateinit var conferenceParticipantAdapter: CallParticipantAdapter
    private var layoutManager: GridLayoutManager? = null
    /**
     * Upper bound on grid columns once more than two participants are shown.
     */
    private val spanCount = 3

    override fun getLayoutResId(): Int {
        return R.layout.activity_incoming_call
    }

    override fun setupComponents() {
        appComponent.inject(this)
    }

    @SuppressLint("InvalidWakeLockTag")
    override fun initView() {
        val powerManager =
            getSystemService(Context.POWER_SERVICE) as PowerManager?
        if (powerManager != null) {
            // The lock is acquired without a timeout and stays held until onStop or onDestroy
            // releases it.
            wakeLock = powerManager
                .newWakeLock(
                    PowerManager.FULL_WAKE_LOCK, ":incomingcalltag"
                )

            if (wakeLock != null) {
                wakeLock!!.acquire()
            }
        }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        userId = intent.extras?.getString("USER_ID")
        userName = intent.extras?.getString("USER_NAME")
        conferenceParticipantAdapter = CallParticipantAdapter(this, false)
        layoutManager = GridLayoutManager(this, 1)
        rvParticipants.layoutManager = layoutManager
        rvParticipants.itemAnimator = DefaultItemAnimator()
        rvParticipants.adapter = conferenceParticipantAdapter
        // Throws if the USER_ID extra is missing. Until conference info arrives, the grid shows
        // only the caller.
        conferenceParticipantAdapter.addParticipant(User(userId!!, userName ?: ""))


        // Must run before callNotifier.dismiss, which derives the notification id from callId.
        // Throws if the intent has no extras.
        callId = intent.extras!!.getString("call_id")
        callNotifier.dismiss()

        txtDisplayName.text = userName
        Timber.e("TEAM NAME: ${intent.extras?.getString("TEAM_NAME")}")
        tv_team_name.text = intent.extras!!.getString("TEAM_NAME")

        // MediaPlayer.create may return null, so every later use goes through a safe call.
        ringtonePlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        ringtonePlayer?.let {
            it.setLooping(true)
        }


        val audioService = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Playback goes to the music stream, while the volume below is scaled from the ring
        // stream's level.
        val streamType = AudioManager.STREAM_MUSIC
        val streamId = AudioManager.STREAM_RING
        val audioLevel = audioService.getStreamVolume(streamId)
        val max = audioService.getStreamMaxVolume(streamId)
        // Example: with max 7 and level 3, log(4)/log(7) ≈ 0.712, giving a volume of about 0.288.
        // Level 0 gives 1 - 1 = 0.
        val audioVolume = (1 - Math.log((max - audioLevel).toDouble()) / Math.log(max.toDouble())).toFloat()

        ringtonePlayer?.let {
            it.setAudioStreamType(streamType)
        }

        ringtonePlayer?.let {
            it.setVolume(audioVolume, audioVolume)
        }


        if (intent.extras?.containsKey("conference_id") == true) {
            participants = ArrayList()
            val conferenceId = intent.extras?.getString("conference_id")
            // The presenter receives the conference id, and participants starts empty for
            // showConferenceInfo to fill.
            conferenceId?.let { presenter.onUsernameChanged(it) }

        }

        // Runs after the conference setup, so participants already exists when conference info
        // comes back.
        presenter.init(callId)



        btnReject?.let {
            it.setOnClickListener { rejectClick() }
        }


        btnAnswer?.let {
            it.setOnClickListener { answerClick() }
        }
    }

    private fun answerClick() {
        stopRinging()

        // The permission subscription is added to disposables, so it ends with the base activity's
        // disposables.
        disposables?.add(
            RxPermissions(this)
            .request(Manifest.permission.RECORD_AUDIO)
            .subscribe { granted ->
                if (granted)
                {
                    userId?.let {
                        presenter.onCodeChanged(it)
                    }

                } else {
                    // Oups permission denied
                    presenter.submitLogin()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isHeld check skips a second release when onStop has already released the lock.
        if (wakeLock?.isHeld == true) {
            releaseWakeLock()
        }
        stopRinging()
    }

    override fun onStop() {
        super.onStop()
        releaseWakeLock()
    }

    @SuppressLint("TimberExceptionLogging")
    private fun releaseWakeLock() {
        // Synchronizes on the interned string literal, so any block in the process locking on the
        // same literal shares this monitor. Any failure from release is swallowed.
        synchronized(":incomingcalltag") {
            wakeLock?.let {
                try {
                    it.release()
                } catch (e: Throwable) {
                    // release failures are ignored
                }
            }
        }
    }


    override fun navigateToConference() {
        // The call id and the caller's id and name are passed on, so CallActivity joins the same
        // call.
        finish()
        val intent = Intent(this, CallActivity::class.java)
        intent.putExtra("call_id", callId)
        intent.putExtra("USER_ID", userId)
        intent.putExtra("USER_NAME", userName)
        startActivity(intent)
    }

    override fun onUserAdded(user: User) {
    }

    private fun rejectClick() {
        stopRinging()

        presenter.submitLogin()
    }

    /**
     * The message text is ignored. The screen only stops ringing and closes.
     */
    override fun showMessage(string: String) {
        stopRinging()
        finish()
    }

    /**
     * Used as the point where ringing starts. The player was prepared and set to loop in initView.
     */
    override fun showProgress() {
        ringtonePlayer?.let {
            it.start()
        }


        if (shouldVibrate(this)) {
            // The timings alternate off and on, starting with 1000 ms off, so the device buzzes
            // one second in every two.
            val pattern = longArrayOf(1000, 1000, 1000, 1000, 1000)
            vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator?.let {
                // repeat the pattern from its start until cancelled
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.vibrate(VibrationEffect.createWaveform(pattern, 0))
                }
                else
                {
                    it.vibrate(pattern, 0)
                }
            }
        }
    }

    override fun hideProgress() {
        stopRinging()
        finish()
        // Closes the call screen and returns to MainActivity, clearing activities above an
        // existing instance.
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        this.startActivity(intent)
    }

    private fun stopRinging() {
        ringtonePlayer?.let {
            it.stop()
        }

        vibrator?.let {
            it.cancel()
        }


    }


    override fun showConferenceInfo(conferenceInfo: Pair<ConferenceResponse, String>?) {
        participants?.clear()
        // The grid is rebuilt from the conference's participants, excluding the one whose userID
        // equals the pair's second value. Each added user is marked connected.
        conferenceInfo?.first?.participants?.filter { it.userID != conferenceInfo.second }?.forEach {
            val user = ModelMapper.mapUser(it)
            user.state = "connected"
            participants?.add(user)
        }
        participants?.let {

            layoutManager?.let {lm ->
                lm.setSpanCount(
                    if (it.size > 2) spanCount else maxOf(it.size, 1))
            }
            conferenceParticipantAdapter.setParticipants(it)
        }

        updateTitle()
    }


    private fun updateTitle()
    {
        // Example: "Ann, Bob, " has length 10. Deleting index 8 removes the final comma and leaves
        // "Ann, Bob " with its trailing space.
        var title = StringBuilder()

        participants?.forEach {
            title.append(it.name)
            title.append(", ")
        }

        Timber.e("FINAL TITLE: $title")
        // With no participants the title stays at the caller name set in initView.
        if (title.isEmpty()) return
        // drops the comma of the trailing separator
        displayTitle = title.deleteCharAt(title.toString().length - 2).toString()
        txtDisplayName.text = displayTitle

        val viewTreeObserver = txtDisplayName.viewTreeObserver
        // The new text is measured only after layout, so the shortening is deferred to a one-shot
        // layout listener.
        viewTreeObserver.addOnGlobalLayoutListener(EllipsizeLayoutListener(viewTreeObserver, this))

    }

    private fun shouldVibrate(context: Context): Boolean {

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Vibration is chosen when the ringer is in vibrate mode, or when the system setting
        // vibrate_when_ringing equals 1. A missing setting reads as 0.
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return true
        }
        else if (1 == Settings.System.getInt(context.contentResolver, "vibrate_when_ringing", 0)) {
            return true
        }


        return false
    }

    override fun onCancel(user: User) {
        // Delegates to onUserAdded, whose body is empty, so a cancel has no visible effect here.
        onUserAdded(user)
    }

    /**
     * The incoming-call notification of CallService, whose id comes from the call id: taken away
     * once this screen shows the call.
     */
    private val callNotifier = object {
        fun dismiss() {
            // Does nothing while callId is null. Otherwise it cancels the notification whose id is
            // callId's hashCode.
            callId?.let {
                (getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).cancel(it.hashCode())
            }
        }
    }
}
