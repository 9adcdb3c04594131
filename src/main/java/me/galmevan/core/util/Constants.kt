/*
 * Holds the strings, numbers and lists that screens, analytics calls, the VoIP client and the
 * network setup share, plus helpers that build the server base URL and the app's media folder
 * paths. The only state is the folders on disk: each folder helper walks down from the app folder
 * to the wanted one, creates every missing level on the way and returns the path string. Kotlin
 * const vals compile to static fields of their enclosing type, while plain vals and funs become
 * getters and methods, and that decides how Java code reaches each member.
 */
package me.galmevan.core.util

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Names and values shared across the app: analytics event, parameter and screen names, the media
 * folders under the app's storage, the server address, the timed-chat durations and the VoIP
 * session states. Java reaches the companion members through Constants.Companion.
 */
class Constants {

    /**
     * Session state of the VoIP client. DISCONNECTED until a connection is made, CONNECTED while
     * connected but not signed in, LOGGEDIN after a successful login.
     */
    enum class AuthState {
        /**
         * Any use of ordinal() or compareTo on these states depends on this declaration order, so
         * add new states without reordering the existing ones.
         */
        DISCONNECTED,
        CONNECTED,
        LOGGEDIN
    }

    /**
     * What the VoIP client does with push once it is logged in: register or unregister the push
     * token, hand a received push to the client, or nothing.
     */
    enum class PushAction {
        NONE,
        REGISTERPUSHNOTIF,
        UNREGISTERPUSHNOTIF,
        HANDLEPUSHNOTIF
    }

    /**
     * Filters for the recent-chats request. With the groups-only filter, private ("p-") chats are
     * passed through without being processed.
     */
    object RecentChatFilter {
        /**
         * The constant is private, so callers get the filter string only through getGroupsOnly(),
         * which Java calls on RecentChatFilter.INSTANCE.
         */
        private const val GROUPS_ONLY = "groups"

        fun getGroupsOnly(): String = GROUPS_ONLY
    }

    /**
     * Analytics event, parameter and screen names used by the screens. Events that the
     * AnalyticsLogger records with two values take an action name first and a source second.
     */
    object AnalyticsEvents {
        // Plain events
        const val ASSIGNEE_ADDED = "add_task_assignee"
        /**
         * A const val is a static field of AnalyticsEvents in Java, while the plain vals here are
         * read through getters on AnalyticsEvents.INSTANCE, so turning one kind into the other
         * changes every Java call site.
         */
        const val EVENT_SWITCH_ACCOUNT = "switch_account"
        /**
         * Takes the companion's EVENT_SWITCH_TEAM, which a nested object reaches unqualified, so
         * both names give "switch_team" and change together.
         */
        val switchTeamEvent = EVENT_SWITCH_TEAM

        fun announceMessageEvent(): String = EVENT_ANNOUNCE_MESSAGE
        fun markAnnouncementReadEvent(): String = "mark_announcement_read"
        fun scrollAnnouncementEvent(): String = EVENT_SCROLL_ANNOUNCEMENT
        fun fetchMessageEvent(): String = "fetch_announced_message"
        fun getTaskCompletedEvent(): String = "complete_task"
        fun getTaskActivatedEvent(): String = "activate_task"

        // Actions and sources for AnalyticsLogger.instance.logDualParamEvent
        fun openConversationEvent(): String = "open_conversation"
        fun personalConversationParam(): String = "personal"
        fun boardConversationParam(): String = "board"
        fun castConversationParam(): String = "cast"
        fun openChatEvent(): String = "open_chat"
        fun openThreadWithMessageEvent(): String = "open_thread_with_message"
        fun chatSourceParam(): String = "personal_chat"
        fun getOpenEvent(): String = "open_app_chat"
        fun getForwardEvent(): String = "forward_message"
        fun getScreenParam(): String = "apps_conversation"
        fun castOpenedEvent(): String = EVENT_OPEN_CAST
        fun castOpenedParam(): String = "siaran_profile"
        /**
         * newChat and selectMember are properties, unlike the functions around them, so Kotlin
         * reads them without parentheses and Java calls getNewChat() and getSelectMember().
         */
        val newChat = "new_chat"
        val selectMember = "select_member"

        // Screen names
        val mainScreen = "Main"
        fun accountScreen(): String = "Account"
        fun boardDetailScreen(): String = "Board Detail"
        fun personalChatDetailScreen(): String = "Personal Chat Detail"
        fun tasksListScreenName(): String = "Tasks List"
        fun teamDetailsScreenName(): String = "Team Details"
        fun getStorageScreenName(): String = "Storage Files"
        fun getScreenName(): String = "Task Detail"

        /**
         * The chat list opens its search in conversation mode, which needs no thread.
         */
        fun chatsSearchType(): Int = SEARCH_TYPE_CONVERSATION

        /**
         * Selections made on the message preview have no list position.
         */
        val messagePreview = -1

        /**
         * Team members are loaded with the admin filter only for the team's own app type.
         */
        fun getTeamAppType(): String = "team"

        /**
         * Same durations, in the same order, as LIST_TIMER and the timer_timed_chat labels.
         */
        fun timedChatDurations(): List<Long> = LIST_TIMER

        /**
         * The VoIP login name is the user id plus this suffix; sandbox (debug) builds sign in to
         * their own accounts so they never take calls meant for the release app.
         */
        fun sandboxSuffix(sandbox: Boolean): String = if (sandbox) "_sandbox" else ""

        /**
         * Appended to the callee's user id as the call destination: audio calls dial the user
         * itself, video calls carry the marker that the call server routes as video.
         */
        fun getCallSuffix(videoCall: Boolean): String = if (videoCall) "_video" else ""
    }

    /**
     * The const vals in here compile to static fields of Constants itself, so Java reads them
     * without Companion, while the plain vals need Constants.Companion.getX().
     */
    companion object {
        // AnalyticsLogger: events recorded with two values (action, source)
        val dualParamEventName = "user_action"
        val dualFirstParamKey = "action"
        val dualSecondParamKey = "source"
        // Reversed: the free text first (under its own key), the action second
        val reversedDualParamEventName = "search"
        val reversedFirstParamKey = "search_term"
        // Joint: a source with a detail
        val jointParamEventName = "source_detail"
        val jointSecondParamKey = "detail"
        // Single-value events: call started, call control toggled
        val singleParamEventName = "call_started"
        val singleParamKey = "call_type"
        val singleParamAltEventName = "call_control"
        val singleAltParamKey = "control"

        // Values for the single-value events
        val privateCallEvent = "private"
        val conferenceCallEvent = "conference"
        val muteEnabledEvent = "mute_enabled"
        val speakerEnabledEvent = "speaker_enabled"
        val toggleDisabledEvent = "toggle_disabled"

        // Plain events
        const val EVENT_ANNOUNCE_MESSAGE = "announce_message"
        const val EVENT_ANNOUNCEMENT_OPEN = "open_announcement"
        const val EVENT_ANNOUNCEMENT_DISMISS = "dismiss_announcement"
        const val EVENT_CLOSE_ANNOUNCEMENT = "close_announcement"
        const val EVENT_SCROLL_ANNOUNCEMENT = "scroll_announcement"
        const val EVENT_CREATE_TASK = "create_task"
        const val EVENT_UPDATE_TASK = "update_task"
        const val EVENT_REMOVE_ASSIGNEE = "remove_task_assignee"
        const val EVENT_SWITCH_TEAM = "switch_team"

        // Actions and sources for AnalyticsLogger.instance.logDualParamEvent
        const val EVENT_OPEN_CAST = "open_cast"
        const val EVENT_OPEN_CAST_REPLY = "reply_cast"
        const val CATEGORY_CAST = "cast"
        const val TRACK_BOARD_OPEN = "open_board"
        const val TRACK_BOARD_REPLY = "reply_board"
        const val TRACK_CATEGORY_CHAT = "chat"
        const val EVENT_DISKUSI_OPEN_THREAD = "open_board"
        const val PARAM_DISKUSI_PROFILE = "diskusi_profile"
        const val ANALYTICS_SEARCH_MESSAGE = "search_message"
        const val ANALYTICS_SEARCH_CONVERSATION = "search_conversation"
        val eventName1 = "subscribe"
        val eventName2 = "figur_profile"

        /**
         * EVENT() returns the same EVENT_OPEN_CAST that AnalyticsEvents.castOpenedEvent() returns,
         * so changing that one constant changes both.
         */
        fun EVENT(): String = EVENT_OPEN_CAST
        fun INTENT(): String = "cast_profile"

        // Screen names
        const val USER_PROFILE_SCREEN = "User Profile"
        const val SCREEN_DISKUSI_PROFILE = "Diskusi Profile"
        val screenName = "Profile"
        val callScreenName = "Call"

        /**
         * Returns the AnalyticsEvents object, so Java can write
         * Constants.Companion.getAnalyticsEvents().chatSourceParam() as well as go through
         * AnalyticsEvents.INSTANCE.
         */
        val analyticsEvents: AnalyticsEvents
            get() = AnalyticsEvents

        /**
         * ChatSearchFragment searches conversations with this type; any other type searches the
         * messages of one thread.
         */
        const val SEARCH_TYPE_CONVERSATION = 1

        /**
         * Load type for opening a thread around an announced message. 0 and 1 are the socket's
         * default load modes.
         */
        const val LOAD_TYPE_ANNOUNCEMENT = 2
        /**
         * Bound to LOAD_TYPE_ANNOUNCEMENT, so both are 2 and change together.
         */
        const val ANNOUNCEMENT_SOURCE = LOAD_TYPE_ANNOUNCEMENT

        /**
         * Title of the full team member list; only that list asks the server for the flagged
         * members.
         */
        const val DEFAULT_TITLE = "Members"

        /**
         * The self-destruct timer choices in milliseconds, in the order of the timer_timed_chat
         * labels (12 entries, to match the picker's range).
         */
        val LIST_TIMER: List<Long> = listOf(
            TimeUnit.SECONDS.toMillis(5),
            TimeUnit.SECONDS.toMillis(10),
            TimeUnit.SECONDS.toMillis(30),
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.MINUTES.toMillis(5),
            TimeUnit.MINUTES.toMillis(10),
            TimeUnit.MINUTES.toMillis(30),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.HOURS.toMillis(6),
            TimeUnit.HOURS.toMillis(12),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.DAYS.toMillis(7)
        )

        /**
         * Read through System.getProperty, so this is a JVM property of this process, set with
         * System.setProperty before the first call. Android's own system properties are a separate
         * store.
         */
        private const val SERVER_PROPERTY = "galmevan.server"
        private const val DEFAULT_SERVER = "http://localhost:8080/"

        /**
         * The REST server address, from the Java system property galmevan.server (default
         * http://localhost:8080/). Debug and release builds read the same setting. The result
         * always ends with "/", as Retrofit needs of a base URL.
         */
        fun getApiUrl(isDebug: Boolean): String {
            // getProperty with a default never returns null, so the !! cannot throw. trim drops
            // surrounding spaces; a value with a trailing space and no slash is trimmed and then
            // gets one slash from the next line, and the default comes back unchanged.
            val url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)!!.trim()
            return if (url.endsWith("/")) url else "$url/"
        }

        // Media folders: the same names as the @Named dirs of ApplicationModule, each with a
        // "Sent" subfolder for outgoing media, as in MediaStorage.
        private const val IMAGES_FOLDER = "Acme Images"
        private const val VIDEO_FOLDER = "Acme Video"
        private const val AUDIO_FOLDER = "Acme Audio"
        private const val FILES_FOLDER = "Acme Files"
        /**
         * Sent is nested inside each media folder, not placed beside them.
         */
        private const val SENT_FOLDER = "Sent"

        /**
         * The app's own folder under [root] (for example the files dir), created when missing.
         */
        fun getAppFolderPath(appName: String, root: String): String {
            // Every media helper starts here, so each of their calls also checks for the app
            // folder and creates it when missing.
            return ensureDirectory(root + File.separator + appName)
        }

        /**
         * Example: getImageDir("App", "/root") returns "/root/App/Acme Images" and first makes
         * "/root/App" if it is missing.
         */
        fun getImageDir(appName: String, root: String): String = mediaDir(appName, root, IMAGES_FOLDER)

        fun getVideoDir(appName: String, root: String): String = mediaDir(appName, root, VIDEO_FOLDER)

        fun getAudioDir(appName: String, root: String): String = mediaDir(appName, root, AUDIO_FOLDER)

        fun getFileDir(appName: String, root: String): String = mediaDir(appName, root, FILES_FOLDER)

        /**
         * Example: getSentImageDir("App", "/root") returns "/root/App/Acme Images/Sent" and runs
         * ensureDirectory three times, once per level, from the top down.
         */
        fun getSentImageDir(appName: String, root: String): String = sentDir(getImageDir(appName, root))

        fun getSentVideoDir(appName: String, root: String): String = sentDir(getVideoDir(appName, root))

        fun getSentAudioDir(appName: String, root: String): String = sentDir(getAudioDir(appName, root))

        fun getSentFileDir(appName: String, root: String): String = sentDir(getFileDir(appName, root))

        private fun mediaDir(appName: String, root: String, folder: String): String {
            return ensureDirectory(getAppFolderPath(appName, root) + File.separator + folder)
        }

        /**
         * typeDir arrives already created by mediaDir, so only the Sent level can be new here.
         */
        private fun sentDir(typeDir: String): String {
            return ensureDirectory(typeDir + File.separator + SENT_FOLDER)
        }

        /**
         * Creates the folder and its parents when missing; the path is returned either way.
         */
        private fun ensureDirectory(path: String): String {
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return path
        }
    }
}
