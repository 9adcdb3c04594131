/*
 * Turns chat messages, push payloads and call-screen requests into system notifications. Message
 * lines pass through the synchronized showThreadLine or handleDataWithId into the pending map,
 * keyed by notification id and then by thread. notify then turns the merged lines into an inbox or
 * big-text notification and applies the tone, vibration and mute choices of the last Setting
 * passed to applySettings. The four fixed channels are created in the constructor, so they exist
 * before any notify call. reset, cancel and dismissAll empty the stored lines, so the next message
 * starts a new list.
 */
package me.galmevan.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.medupmessenger.R
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.Setting
import me.galmevan.core.database.model.User
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager

/**
 * Shows the app's notifications over NotificationManagerCompat.
 *
 * Messages are grouped into one notification per kind, so that a caller can clear a kind by its
 * id: [ID_CHAT] for personal, bot and cluster chats of the current team (cleared once read),
 * [ID_BOARD] for boards, [ID_CAST] for casts and [ID_OTHER_TEAM] for pushes of other teams. The
 * lines of each notification are kept per thread until [reset], [cancel] or [dismissAll].
 */
class NotificationHelperImpl(
    private val context: Context,
    private val conversationRepository: ConversationRepository,
    private val boardRepository: BoardRepository,
    private val taskRepository: TaskRepository,
    private val settingRepository: SettingRepository,
    private val userSessionManager: UserSessionManager
) : NotificationHelper {

    private val notificationManager = NotificationManagerCompat.from(context)

    /** Unread lines per notification id, then per thread id, oldest first. */
    private val pending = HashMap<Int, LinkedHashMap<String, MutableList<String>>>()

    /**
     * Volatile because applySettings writes it without the lock while the synchronized paths read
     * it. Null means no settings yet, which counts as not muted, with the default tone and
     * vibration on.
     */
    @Volatile
    private var setting: Setting? = null

    init {
        // Runs at construction, so the channels exist before the first notify call.
        createChannels()
    }

    private fun createChannels() {
        // Channels exist only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // All four channels show the app name as their label. Chat and board use high importance,
        // while cast and general use default importance. On API 26 and up, importance is what
        // controls how intrusive a channel is, because per-notification priority is ignored there.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_CHAT, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        )
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_BOARD, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        )
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_CAST, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_GENERAL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
    }

    @Synchronized
    override fun reset() {
        // Drops only the stored lines. Notifications already on screen stay, and the next line for
        // any id starts a one-line notification.
        pending.clear()
    }

    /**
     * Builds the notification of an ongoing action (the call screens): the title and text over the
     * given PendingIntent, on the channel named by [category]. A null [defaultBuilder] starts a new
     * one.
     */
    override fun buildNotification(
        pendingIntent: PendingIntent?,
        defaultBuilder: NotificationCompat.Builder?,
        alert: String?,
        s: String?,
        context: Context,
        category: String?
    ): Notification {
        // A null or empty category falls back to the general channel. A non-empty category is used
        // as the channel id exactly as given, so on API 26 and up it must name an existing channel
        // or nothing is shown.
        val channelId = if (TextUtils.isEmpty(category)) CHANNEL_GENERAL else category!!
        // Reusing the caller's builder keeps whatever it already set, such as actions, while the
        // calls below overwrite the channel, the texts and the flags.
        val builder = defaultBuilder ?: NotificationCompat.Builder(context, channelId)
        // Ongoing keeps the call notification from being swiped away, and onlyAlertOnce stops the
        // sound from replaying when the text is updated.
        builder.setChannelId(channelId)
            .setSmallIcon(R.drawable.ic_notifbar)
            .setContentTitle(alert)
            .setContentText(s)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        return builder.build()
    }

    @Synchronized
    override fun cancel(id: Int) {
        // Removing the stored lines first means a message that arrives after the cancel starts a
        // new list instead of bringing back the cleared lines.
        pending.remove(id)
        notificationManager.cancel(id)
    }

    override fun showMessageFromUser(message: Message, provider: User, conversationThread: ConversationThread) {
        val sender = provider.name
        // Personal threads show the bare text. Other threads with a named sender get a prefix, so
        // sender "S" writing "hi" in a group shows as "S: hi".
        val text = if (TextUtils.isEmpty(sender) || conversationThread.threadType == ConversationThread.TYPE_PERSONAL) {
            message.message
        } else {
            "$sender: ${message.message}"
        }
        // An empty thread name falls back to the sender's name as the title.
        val title = if (TextUtils.isEmpty(conversationThread.threadName)) sender else conversationThread.threadName
        showThreadLine(conversationThread, title, text)
    }

    override fun showMessage(message: String) {
        // Skips the per-thread lists and always posts one line under ID_CHAT. It replaces any
        // grouped chat notification on screen, while the stored chat lines remain for the next
        // grouped update.
        if (isMuted()) return
        notify(ID_CHAT, CHANNEL_CHAT, context.getString(R.string.app_name), message, listOf(message))
    }

    override fun handleData(data: Map<String, String>) {
        // Plain pushes go to the chat notification, and callers pass other ids through
        // handleDataWithId.
        handleDataWithId(data, ID_CHAT)
    }

    override fun applySettings(settings: Setting) {
        setting = settings
    }

    /**
     * Shows a push payload ("title", and "body" or "message") as the notification [id]; lines of
     * the same thread ("thread_id") are grouped.
     */
    @Synchronized
    override fun handleDataWithId(data: Map<String, String>, id: Int) {
        if (isMuted()) return
        // A payload with neither body nor message is dropped without touching the stored lines.
        val text = data["body"] ?: data["message"] ?: return
        val title = data["title"] ?: context.getString(R.string.app_name)
        // Lines are grouped by thread_id, then team_id, then title. For example, two pushes
        // without ids, both titled "News", stack in one thread and show both lines with a summary
        // of "2".
        val threadId = data["thread_id"] ?: data["team_id"] ?: title
        val lines = addLine(id, threadId, text)
        // channelFor sends ID_OTHER_TEAM, and any id it does not know, to the general channel.
        notify(id, channelFor(id), title, text, lines)
    }

    override fun showMessageNotification(message: Message, conversationThread: ConversationThread) {
        // The sender comes from the message itself here, so unlike showMessageFromUser, personal
        // threads are also prefixed whenever the sender has a name.
        val sender = message.fromUser?.name
        val text = if (TextUtils.isEmpty(sender)) message.message else "$sender: ${message.message}"
        // An empty thread name falls back to the app name here, not to the sender.
        val title = if (TextUtils.isEmpty(conversationThread.threadName)) context.getString(R.string.app_name)
        else conversationThread.threadName
        showThreadLine(conversationThread, title, text)
    }

    @Synchronized
    override fun dismissAll() {
        // Clears the lines under the same lock that addLine runs under, so no concurrently added
        // line survives the wipe.
        pending.clear()
        notificationManager.cancelAll()
    }

    @Synchronized
    private fun showThreadLine(thread: ConversationThread, title: String?, text: String) {
        // If the app or the thread is muted, nothing is stored, so lines that arrived while muted
        // never appear once muting ends.
        if (isMuted() || thread.isMuteChat) return
        // Boards and casts get their own ids, and every other thread type shares ID_CHAT.
        val id = idFor(thread.threadType)
        // A null thread id groups under the empty key, so all such threads share one list.
        val lines = addLine(id, thread.threadId ?: "", text)
        notify(id, channelFor(id), title, text, lines)
    }

    /**
     * Must run under the instance lock, as both callers do, because pending is a plain HashMap. It
     * returns every stored line of the id, thread by thread in first-seen order: A gets "a1", then
     * B gets "b1", then A gets "a2", which gives [a1, a2, b1].
     */
    private fun addLine(id: Int, threadId: String, text: String): List<String> {
        val threads = pending.getOrPut(id) { LinkedHashMap() }
        threads.getOrPut(threadId) { ArrayList() }.add(text)
        return threads.values.flatten()
    }

    /**
     * Posts under the same id every time, so each call replaces the previous notification of that
     * kind instead of adding another.
     */
    private fun notify(id: Int, channelId: String, title: String?, text: String, lines: List<String>) {
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notifbar)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(launchIntent(id))

        // A single line uses big-text style so the whole text shows, and several lines use inbox
        // style.
        if (lines.size > 1) {
            val style = NotificationCompat.InboxStyle().setBigContentTitle(title)
            // The newest lines are kept; the summary gives the total.
            for (line in lines.takeLast(MAX_LINES)) style.addLine(line)
            // The summary and the badge count every stored line, not only the six shown. Nine
            // lines show the last six of the list with the summary "9".
            style.setSummaryText(lines.size.toString())
            builder.setStyle(style).setNumber(lines.size)
        } else {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(text))
        }

        // Read once into a local, so tone and vibration come from the same Setting even if
        // applySettings runs in between.
        val current = setting
        val toneUri = current?.messageToneUri
        // An empty tone URI uses the system default notification sound. On API 26 and up the
        // channel's sound is used instead of this one.
        builder.setSound(
            if (TextUtils.isEmpty(toneUri)) RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            else Uri.parse(toneUri)
        )
        if (current == null || current.isVibrateNotification) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
        } else {
            // With vibration off, a zero-length pattern is set and DEFAULT_VIBRATE is left out of
            // the defaults, so the defaults do not turn vibration back on.
            builder.setVibrate(longArrayOf(0L)).setDefaults(NotificationCompat.DEFAULT_LIGHTS)
        }

        notificationManager.notify(id, builder.build())
    }

    private fun launchIntent(id: Int): PendingIntent? {
        // If there is no launch intent, the notification has no tap action.
        val intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The request code is the notification id, so each kind keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * True only when settings exist and their mute flag is on.
     */
    private fun isMuted(): Boolean = setting?.isMuteNotification == true

    private fun idFor(threadType: Int): Int = when (threadType) {
        ConversationThread.TYPE_SINGLE_BOARD -> ID_BOARD
        ConversationThread.TYPE_CAST -> ID_CAST
        else -> ID_CHAT
    }

    /**
     * ID_OTHER_TEAM falls through to the general channel.
     */
    private fun channelFor(id: Int): String = when (id) {
        ID_BOARD -> CHANNEL_BOARD
        ID_CAST -> CHANNEL_CAST
        ID_CHAT -> CHANNEL_CHAT
        else -> CHANNEL_GENERAL
    }

    companion object {
        /**
         * Each id is one notification on screen, and notify also uses it as the PendingIntent
         * request code.
         */
        const val ID_CHAT = 0
        const val ID_CAST = 1
        const val ID_BOARD = 2
        const val ID_OTHER_TEAM = 3

        /**
         * Channel ids, which buildNotification also accepts as a category.
         */
        const val CHANNEL_CHAT = "chat"
        const val CHANNEL_BOARD = "board"
        const val CHANNEL_CAST = "cast"
        const val CHANNEL_GENERAL = "general"

        /**
         * The number of inbox rows shown. Lines beyond it still count in the summary.
         */
        private const val MAX_LINES = 6
    }
}
