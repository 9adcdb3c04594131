/*
 * Keeps the foreground notification for one voice call up to date, driven by action strings sent
 * to onStartCommand. Each call-state action stores the call id, user name and user id in fields.
 * It then builds a back stack with MainActivity under the call screen, wraps it in a
 * PendingIntent, asks NotificationHelper for the notification and promotes the service with it.
 * The ended and hang-up actions remove the notification and stop the service. A start with no
 * action reopens the screen that matches the last stored call state.
 */
package me.galmevan.app.service.voip

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.medupmessenger.R
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.ui.activity.CallActivity
import me.galmevan.app.ui.activity.IncomingCallActivity
import me.galmevan.app.ui.activity.MainActivity

class CallService : Service() {
    /**
     * Created and injected in onCreate, which the system runs before any onStartCommand, so the
     * action branches can read its members.
     */
    private var callDependencies: CallDependencies? = null
    /**
     * On Android O and later this becomes the user id that names the notification channel; below O
     * it stays the call id.
     */
    private var notificationTag = ""

    /**
     * Call id, user id and user name hold the values from the last call-state action; the
     * no-action branch reuses userId and userName from here.
     */
    private var callId = ""
    private var userId: String? = null
    private var userName = ""
    private var notification: Notification? = null
    private var pendingIntent: PendingIntent? = null

    /**
     * Last state set by an action, compared against the VoipCallManager states when the service is
     * started without an action; it begins at 0.
     */
    private var callState = 0

    private var callIntent: Intent? = null
    private var hangupIntent: Intent? = null

    override fun onCreate() {
        if (callDependencies == null) callDependencies = CallDependencies()
        callDependencies?.let { GalmevanApplication.requireAppComponent().inject(it) }
    }

    override fun onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Call-state actions must carry call_id and USER_NAME extras, because they are read with !!
     * and a missing one throws; USER_ID may be absent and is then stored as null.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent?.action != null) {
            // Back stack for the notification tap: MainActivity with its parents comes first, and
            // each branch adds its call screen on top, so leaving the call screen returns to
            // MainActivity.
            val builder2: TaskStackBuilder = TaskStackBuilder.create(this)
            builder2.addNextIntentWithParentStack(Intent(this, MainActivity::class.java))

            when (intent.action) {
                // Outgoing call being set up: the connecting status text goes both into the
                // CallActivity extras and to the notification.
                actionCreateCall -> {
                    callState = VoipCallManager.stateConnecting

                    callId = intent.extras!!.getString("call_id")!!
                    userName = intent.extras!!.getString("USER_NAME")!!
                    userId = intent.extras!!.getString("USER_ID")

                    notificationTag = callId

                    callIntent = Intent(this, CallActivity::class.java).also {
                        it.putExtra("call_id", callId)
                        it.putExtra("USER_ID", userId)
                        it.putExtra("USER_NAME", userName)
                        it.putExtra("ONGOING_CALL", true)
                        it.putExtra("CALL_STATUS", getString(R.string.call_connecting))
                    }


                    builder2.addNextIntent(callIntent!!)
                    // The request code is the current millisecond count truncated to Int, so
                    // PendingIntents made at different moments do not match each other; with
                    // FLAG_UPDATE_CURRENT, a matching one would otherwise have its extras
                    // overwritten.
                    pendingIntent = builder2.getPendingIntent(
                        System.currentTimeMillis().toInt(),
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    notificationTag = callId
                    // From Android O the tag is replaced by the id that createNotificationChannel
                    // returns, which is the user id, so buildNotification receives the id of the
                    // channel just created.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationTag = createNotificationChannel(userId, userName) ?: ""
                    }
                    // The second argument is null here; only the answered branch passes a builder
                    // there, one that carries a hang-up action.
                    notification = callDependencies?.notificationHelper?.buildNotification(
                        pendingIntent,
                        null,
                        userName,
                        getString(R.string.call_connecting),
                        applicationContext,
                        notificationTag
                    )
                    // The notification id comes from callId.hashCode(), so later actions for the
                    // same call id reuse that id and replace the notification instead of adding a
                    // second one.
                    startForeground(callId.hashCode(), notification)
                }

                // Incoming call: the tap target is IncomingCallActivity in a new task, with
                // activities above an existing instance cleared, and TEAM_NAME copied from the
                // starting intent.
                actionCallIncoming -> {
                    callState = VoipCallManager.stateIncoming

                    callId = intent.extras!!.getString("call_id")!!
                    userName = intent.extras!!.getString("USER_NAME")!!
                    userId = intent.extras!!.getString("USER_ID")

                    notificationTag = callId

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationTag = createNotificationChannel(userId, userName) ?: ""
                    }

                    callIntent = Intent(this, IncomingCallActivity::class.java)
                        .also { it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP }
                        .also { it.putExtra("call_id", callId) }
                        .also { it.putExtra("USER_NAME", userName) }
                        .also { it.putExtra("USER_ID", userId) }
                        .also { it.putExtra("TEAM_NAME", intent.extras!!.getString("TEAM_NAME")) }

                    builder2.addNextIntent(callIntent!!)
                    pendingIntent = builder2.getPendingIntent(
                        System.currentTimeMillis().toInt(),
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    notification = callDependencies?.notificationHelper?.buildNotification(
                        pendingIntent,
                        null,
                        userName,
                        getString(R.string.incoming_call_notif_text),
                        applicationContext,
                        notificationTag
                    )

                    startForeground(callId.hashCode(), notification)
                }

                // Remote side is ringing: same flow as the create branch, but with the ringing
                // status text.
                actionCallRinging -> {
                    callState = VoipCallManager.stateRinging

                    callId = intent.extras!!.getString("call_id")!!
                    userId = intent.extras!!.getString("USER_ID")
                    userName = intent.extras!!.getString("USER_NAME")!!

                    callIntent = Intent(this@CallService, CallActivity::class.java)
                        .also { it.putExtra("call_id", callId) }
                        .also { it.putExtra("USER_ID", userId) }
                        .also { it.putExtra("USER_NAME", userName) }
                        .also { it.putExtra("ONGOING_CALL", true) }
                        .also { it.putExtra("CALL_STATUS", getString(R.string.call_ringing)) }

                    builder2.addNextIntent(callIntent!!)
                    pendingIntent = builder2.getPendingIntent(
                        System.currentTimeMillis().toInt(),
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    notificationTag = callId

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationTag = createNotificationChannel(userId, userName) ?: ""
                    }

                    notification = callDependencies?.notificationHelper?.buildNotification(
                        pendingIntent,
                        null,
                        userName,
                        getString(R.string.call_ringing),
                        applicationContext,
                        notificationTag
                    )
                    startForeground(callId.hashCode(), notification)
                }

                // Call connected: the CallActivity intent carries no CALL_STATUS extra, and the
                // notification gets a hang-up button.
                actionCallAnswered -> {
                    callState = VoipCallManager.stateConnected

                    userId = intent.extras!!.getString("USER_ID")
                    userName = intent.extras!!.getString("USER_NAME")!!
                    callId = intent.extras!!.getString("call_id")!!


                    notificationTag = callId

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationTag = createNotificationChannel(userId, userName) ?: ""
                    }

                    callIntent = Intent(this, CallActivity::class.java)
                        .also { it.putExtra("call_id", callId) }
                        .also { it.putExtra("USER_ID", userId) }
                        .also { it.putExtra("USER_NAME", userName) }
                        .also { it.putExtra("ONGOING_CALL", true) }

                    builder2.addNextIntent(callIntent!!)

                    pendingIntent = builder2.getPendingIntent(
                        System.currentTimeMillis().toInt(),
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    // The hang-up intent targets this same service with the private hang-up
                    // action, so pressing the button comes back into the actionHangupCall branch
                    // below.
                    hangupIntent = Intent(this, CallService::class.java)
                        .also { it.action = actionHangupCall }
                        .also { it.putExtra("call_id", callId) }

                    // The NotificationCompat builder uses notificationTag as its channel id. Its
                    // PendingIntent uses FLAG_ONE_SHOT, so the hang-up button can fire only once.
                    notification = callDependencies?.notificationHelper?.buildNotification(
                        pendingIntent,
                        NotificationCompat.Builder(applicationContext, notificationTag).addAction(NotificationCompat.Action(
                            0,
                            getString(R.string.hangup_notif_button_text),
                            PendingIntent.getService(
                                this,
                                System.currentTimeMillis().toInt(),
                                hangupIntent!!,
                                PendingIntent.FLAG_ONE_SHOT
                            )
                        )),
                        userName,
                        getString(R.string.ongoing_call_notification_text),
                        applicationContext,
                        notificationTag
                    )
                    startForeground(callId.hashCode(), notification)
                }

                // Ended elsewhere: the notification is removed and the service stops, but no call
                // is hung up here.
                actionCallEnded -> {
                    callState = VoipCallManager.stateEnded
                    stopForeground(true)
                    stopSelf()
                }

                actionHangupCall -> {
                    callState = VoipCallManager.stateEnded
                    // Hangs up through the injected session before stopping, unlike the ended
                    // branch.
                    callDependencies?.voxCallManager?.hangup()
                    stopForeground(true)
                    stopSelf()
                }
            }
        } else {
            // No action: reopen the screen that matches the current call state
            val call = callDependencies?.voxCallManager?.getCurrentCall()
            // Shared by the three CallActivity states below; each adds extras from the stored
            // fields, with call_id taken from the current call.
            val callIntent = Intent(this, CallActivity::class.java)

            // With no current call, the outer else opens CallActivity with only the user extras of
            // this starting intent.
            if (call != null) {
                // The connected state sends no CALL_STATUS, while connecting and ringing add their
                // status text, matching the notifications built in the action branches.
                if (callState == VoipCallManager.stateConnected) {
                    callIntent.putExtra("call_id", call.callId)
                    callIntent.putExtra("USER_ID", userId)
                    callIntent.putExtra("USER_NAME", userName)
                    callIntent.putExtra("ONGOING_CALL", true)

                    // Starting an activity from a Service context without FLAG_ACTIVITY_NEW_TASK
                    // throws, so the catch retries with that flag added.
                    try {
                        startActivity(callIntent)
                    } catch (ex: Exception) {
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(callIntent)
                    }
                } else if (callState == VoipCallManager.stateConnecting) {
                    callIntent.putExtra("call_id", call.callId)
                    callIntent.putExtra("USER_ID", userId)
                    callIntent.putExtra("USER_NAME", userName)
                    callIntent.putExtra("ONGOING_CALL", true)
                    callIntent.putExtra("CALL_STATUS", getString(R.string.call_connecting))

                    try {
                        startActivity(callIntent)
                    } catch (ex: Exception) {
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(callIntent)
                    }
                } else if (callState == VoipCallManager.stateRinging) {
                    callIntent.putExtra("call_id", call.callId)
                    callIntent.putExtra("USER_ID", userId)
                    callIntent.putExtra("USER_NAME", userName)
                    callIntent.putExtra("ONGOING_CALL", true)
                    callIntent.putExtra("CALL_STATUS", getString(R.string.call_ringing))

                    try {
                        startActivity(callIntent)
                    } catch (ex: Exception) {
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(callIntent)
                    }
                } else if (callState == VoipCallManager.stateIncoming) {
                    // TEAM_NAME is not stored in a field, so it is read from this starting intent;
                    // that intent's extras must be non-null or the !! throws.
                    val notificationIntent = Intent(this, IncomingCallActivity::class.java)
                        .also { it.putExtra("call_id", call.callId) }
                        .also { it.putExtra("USER_NAME", userName) }
                        .also { it.putExtra("USER_ID", userId) }
                        .also { it.putExtra("TEAM_NAME", intent.extras!!.getString("TEAM_NAME")) }
                    try {
                        startActivity(notificationIntent)
                    } catch (ex: Exception) {
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(notificationIntent)
                    }
                } else {
                    // Reached when callState matches none of the four states above; here the user
                    // extras come from the starting intent rather than from the stored fields.
                    val notificationIntent = Intent(this, CallActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("USER_ID", intent.extras!!.getString("USER_ID"))
                        .putExtra("USER_NAME", intent.extras!!.getString("USER_NAME"))
                    try {
                        startActivity(notificationIntent)
                    } catch (ex: Exception) {
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(notificationIntent)
                    }
                }

            } else {
                val notificationIntent = Intent(this, CallActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("USER_ID", intent.extras!!.getString("USER_ID"))
                    .putExtra("USER_NAME", intent.extras!!.getString("USER_NAME"))
                try {
                    startActivity(notificationIntent)
                } catch (ex: Exception) {
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(notificationIntent)
                }
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless new start intents are pending.
        return START_NOT_STICKY
    }

    /**
     * Registers a per-user channel inside a shared Calls group and returns the user id as the
     * channel id; calling it again with the same id reuses the existing channel rather than adding
     * another.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(userId: String?, userName: String?): String? {
        val channelGroup = NotificationChannelGroup("voip-channel-group", "Calls")

        val chan = NotificationChannel(
            userId,
            userName,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            lightColor = Color.BLUE
            // Turns sound off for this channel. Once a channel exists, the user controls its
            // settings, so later changes here do not apply to it.
            setSound(null, null)
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            // Must equal the id of channelGroup above, which is registered first.
            group = "voip-channel-group"
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannelGroup(channelGroup)
        notificationManager.createNotificationChannel(chan)
        // A null userId yields null here, which the callers turn into an empty tag.
        return userId
    }


    companion object {

        /**
         * Each action string is this prefix plus a suffix. Senders must use these constants,
         * because the intent action is compared exactly, including the capital C in create_Call.
         */
        private const val packagePrefix = "com.medupmessenger"
        val actionCallAnswered = "$packagePrefix:call_answered"
        val actionCallEnded = "$packagePrefix:call_ended"
        val actionCallRinging = "$packagePrefix:call_ringing"
        val actionCallIncoming = "$packagePrefix:call_incoming"
        /**
         * Private because only this service builds intents with the hang-up action, for its own
         * notification button.
         */
        private val actionHangupCall = "$packagePrefix:hangup_call"
        val actionCreateCall = "$packagePrefix:create_Call"
    }
}
