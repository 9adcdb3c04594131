/*
 * Stores one chat conversation as a row of the conversation_list table through ORMLite and carries
 * it between Android components as a Parcelable. The companion constants name the columns that the
 * field annotations bind to. writeToParcel and CREATOR.createFromParcel must keep the same field
 * order, and the reader passes its values positionally to the long constructor. Nullable Boolean
 * flags travel as a presence int followed by the value, and their getters treat an unset flag as
 * true. Equality and hashing rest on threadId alone.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Model for Conversation Thread.
 */

@DatabaseTable(tableName = ConversationThread.TABLE_NAME)
class ConversationThread() : Parcelable {

    companion object {
        const val TABLE_NAME = "conversation_list"

        const val ID = "_id"
        const val MUC_ID = "muc_id"
        const val THREAD_TYPE = "thread_type"
        const val NAME = "thread_name"
        const val LATEST_CHAT_ID = "thread_latest_chat_id"
        const val LATEST_CHAT_FROM = "thread_latest_chat_from"
        const val LATEST_CHAT_FROM_USER = "thread_latest_chat_from_user"
        const val LATEST_CHAT_TYPE = "thread_latest_chat_type"
        const val LATEST_CHAT_TEXT = "thread_latest_chat"
        const val LATEST_TIME = "latest_chat_time"
        const val LAST_LOADED_CHAT_ID = "thread_last_loaded_chat_id"
        const val HAS_MORE_CHAT_TO_LOAD = "has_more_chat_to_load"
        const val IS_MUTE = "thread_mute"
        const val UNREAD_COUNT = "total_unread_count"
        const val FIRST_UNREAD_ID = "unread_first_id"
        const val FIRST_UNREAD_TIMESTAMP = "unread_first_timestamp"
        const val NEED_LOAD_MESSAGE = "need_load_message"
        const val LAST_MODIFIED = "last_modified"
        const val MESSAGE_DRAFT = "message_draft"
        const val IS_TEAM_MEMBER = "is_team_member"

        /**
         * Values meant for type/threadType; nothing in this class checks that type holds one of
         * them.
         */
        const val TYPE_PERSONAL = 1
        const val TYPE_SINGLE_BOARD = 2
        const val TYPE_BOT = 3
        const val TYPE_CLUSTER = 4
        const val TYPE_CAST = 5

        // cluster type enum
        const val DEFAULT_CLUSTER = 0
        const val BUSINESS_CLUSTER = 1
        const val FAMILY_CLUSTER = 2
        const val FAVORITE_CLUSTER = 3
        const val GAME_CLUSTER = 4
        const val HANGOUTS_CLUSTER = 5
        const val SCHOOL_CLUSTER = 6
        const val SPORT_CLUSTER = 7
        const val WORK_CLUSTER = 8

        @JvmField
        val CREATOR: Parcelable.Creator<ConversationThread> =
                object : Parcelable.Creator<ConversationThread> {
                    override fun createFromParcel(source: Parcel): ConversationThread {
                        val `in` = source
                        // Reads values in the same order writeToParcel wrote them and passes them
                        // positionally to the 23-argument constructor, so adding, removing or
                        // reordering a field on one side only shifts every later read. The User is
                        // read only when its presence int is nonzero, and a nullable flag reads a
                        // presence int then a value: the pair 1,0 becomes false and a lone 0
                        // becomes null.
                        return ConversationThread(
                                `in`.readString(),
                                `in`.readString(),
                                `in`.readString(),
                                `in`.readInt(),
                                `in`.readLong(),
                                `in`.readString(),
                                `in`.readString(),
                                if (`in`.readInt() != 0) User.CREATOR.createFromParcel(`in`) as User else null,
                                `in`.readInt(),
                                `in`.readString(),
                                if (`in`.readInt() != 0) `in`.readInt() != 0 else null,
                                `in`.readString(),
                                `in`.readInt() != 0,
                                `in`.readString(),
                                `in`.readLong(),
                                `in`.readInt(),
                                `in`.readInt() != 0,
                                `in`.readInt() != 0,
                                if (`in`.readInt() != 0) `in`.readInt() != 0 else null,
                                `in`.readString(),
                                `in`.readLong(),
                                `in`.readInt() != 0,
                                `in`.readInt() != 0
                        )
                    }

                    // Used when a typed array is read from a Parcel; the slots start null and are
                    // filled by createFromParcel.
                    override fun newArray(size: Int): Array<ConversationThread?> {
                        return arrayOfNulls(size)
                    }
                }
    }

    /**
     * Primary key of the row, so ORMLite updates and id lookups match on it, and equals and
     * hashCode use it too.
     */
    @DatabaseField(id = true, columnName = ID)
    var threadId: String? = ""// thread id
    @DatabaseField(columnName = MUC_ID)
    var mucId: String? = null
    @DatabaseField(columnName = NAME)
    var threadName: String? = null
    /**
     * Only this backing field is persisted; threadType reads and writes it.
     */
    @DatabaseField(columnName = THREAD_TYPE)
    var type = 0
    /**
     * Alias for type with no storage of its own, so setting either changes the same column.
     */
    var threadType: Int
        get() = type
        set(value) {
            type = value
        }
    @DatabaseField(columnName = LATEST_CHAT_ID, defaultValue = "")
    var latestChatId: String? = ""// latest chat id
    @DatabaseField(columnName = LATEST_TIME)
    var latestChatTime: Long = 0// latest chat time
    @DatabaseField(columnName = LATEST_CHAT_FROM, defaultValue = "")
    var latestChatFrom: String? = ""// latest chat sender
    /**
     * Foreign column: ORMLite stores the referenced User's id here and, with foreignAutoRefresh,
     * loads the rest of that User when this row is queried. A new instance starts with an empty
     * User, so writeToParcel normally writes presence flag 1 for it.
     */
    @DatabaseField(columnName = LATEST_CHAT_FROM_USER, foreign = true, foreignAutoRefresh = true)
    var latestChatFromUser: User? = User() // latest chat sender
    @DatabaseField(columnName = LATEST_CHAT_TYPE)
    var latestChatType = 0// type of latest chat
    @DatabaseField(columnName = LATEST_CHAT_TEXT, defaultValue = "")
    var latestChat: String? = null// latest chat text
    /**
     * The column cannot hold null and defaults to true, while in memory the value stays null until
     * set or loaded, which hasMoreChat() maps to true.
     */
    @DatabaseField(columnName = HAS_MORE_CHAT_TO_LOAD, canBeNull = false, defaultValue = "true")
    private var hasMoreChat: Boolean? = null// chat history left to pull.
    @DatabaseField(columnName = LAST_LOADED_CHAT_ID, defaultValue = "")
    var lastLoadedChatId: String? = "DEFAULT_LAST_LOADED_CHAT_ID"
    @DatabaseField(columnName = IS_MUTE)
    var isMuteChat: Boolean = false
    @DatabaseField(columnName = UNREAD_COUNT)
    var unreadCount = 0
    @DatabaseField(columnName = FIRST_UNREAD_ID)
    var firstUnreadId: String? = null
    @DatabaseField(columnName = FIRST_UNREAD_TIMESTAMP)
    var firstUnreadTimestamp: Long = 0
    /**
     * Verification check.
     *
     * @return true if the thread is verified.
     */
    @DatabaseField(columnName = "is_verified")
    var isVerified = false
    /**
     * return true if the contact is team member.
     *
     * @return true if the contact is team member.
     */
    @DatabaseField(columnName = IS_TEAM_MEMBER)
    var isTeamMember = false
    /**
     * Same pattern as hasMoreChat: a non-null column defaulting to true, and an unset in-memory
     * null reads as true through isNeedLoadMessage().
     */
    @DatabaseField(columnName = NEED_LOAD_MESSAGE, canBeNull = false, defaultValue = "true")
    private var needLoadMessage: Boolean? = null// need to load message.
    @DatabaseField(columnName = LAST_MODIFIED)
    var lastModified: Long = 0
    /**
     * Not annotated, so it is never stored in the table; it survives only through the parcel.
     */
    var isFromFirebase = false

    @DatabaseField(columnName = MESSAGE_DRAFT)
    var messageDraft: String? = null // message draft that used by user.

    /**
     * isSelected is parceled but not stored; cast is neither stored nor parceled, so it comes back
     * null after createFromParcel.
     */
    var isSelected: Boolean = false
    var cast: Cast? = null

    /**
     * Parameter order mirrors the read order in CREATOR, which is the only caller shown here.
     */
    constructor(threadId: String?, mucId: String?, threadName: String?, type: Int, latestChatTime: Long,
                latestChatId: String?, latestChatFrom: String?, latestChatFromUser: User?, latestChatType: Int,
                latestChat: String?, hasMoreChat: Boolean?, lastLoadedChatId: String?, isMuteChat: Boolean,
                firstUnreadId: String?, firstUnreadTimestamp: Long, unreadCount: Int, isVerified: Boolean,
                isTeamMember: Boolean, needLoadMessage: Boolean?, messageDraft: String?, lastModified: Long,
                isFromFirebase: Boolean, isSelected: Boolean) : this() {
        this.threadId = threadId
        this.mucId = mucId
        this.threadName = threadName
        this.type = type
        this.latestChatTime = latestChatTime
        this.latestChatId = latestChatId
        this.latestChatFrom = latestChatFrom
        this.latestChatFromUser = latestChatFromUser
        this.latestChatType = latestChatType
        this.latestChat = latestChat
        this.hasMoreChat = hasMoreChat
        this.lastLoadedChatId = lastLoadedChatId
        this.isMuteChat = isMuteChat
        this.firstUnreadId = firstUnreadId
        this.firstUnreadTimestamp = firstUnreadTimestamp
        this.unreadCount = unreadCount
        this.isVerified = isVerified
        this.isTeamMember = isTeamMember
        this.needLoadMessage = needLoadMessage
        this.messageDraft = messageDraft
        this.lastModified = lastModified
        this.isFromFirebase = isFromFirebase
        this.isSelected = isSelected
    }

    /**
     * Sets only id, name, type and timestamp; other fields keep their declared defaults, for
     * example latestChatFromUser holds an empty User and hasMoreChat stays null.
     */
    constructor(threadId: String?, threadName: String, threadType: Int, lastModified: Long) : this() {
        this.threadId = threadId
        this.threadName = threadName
        this.threadType = threadType
        this.lastModified = lastModified
        isMuteChat = false
    }

    constructor(threadId: String?, threadType: Int) : this() {
        this.threadId = threadId
        this.threadType = threadType
    }

    /**
     * Yields an instance whose only meaningful value is its id, which is enough for equals-based
     * lookups such as List.indexOf.
     */
    constructor(threadId: String?) : this() {
        this.threadId = threadId
    }

    /**
     * Copy constructor.
     *
     * @param thread thread to copy value from.
     */
    constructor(thread: ConversationThread) : this() {
        // isFromFirebase, isSelected and cast are not copied and
        // keep their defaults. The User reference is shared with the source thread, not
        // duplicated.
        threadId = thread.threadId
        mucId = thread.mucId
        threadName = thread.threadName
        threadType = thread.threadType
        latestChatId = thread.latestChatId
        latestChatTime = thread.latestChatTime
        latestChatFrom = thread.latestChatFrom
        latestChatFromUser = thread.latestChatFromUser
        latestChatType = thread.latestChatType
        latestChat = thread.latestChat
        // Copies the raw private field, so a null stays null instead of becoming the true that
        // hasMoreChat() would return; needLoadMessage below is copied the same way.
        hasMoreChat = thread.hasMoreChat
        lastLoadedChatId = thread.lastLoadedChatId
        isMuteChat = thread.isMuteChat
        firstUnreadId = thread.firstUnreadId
        firstUnreadTimestamp = thread.firstUnreadTimestamp
        unreadCount = thread.unreadCount
        isVerified = thread.isVerified
        isTeamMember = thread.isTeamMember
        messageDraft = thread.messageDraft
        needLoadMessage = thread.needLoadMessage
        lastModified = thread.lastModified
    }

    /**
     * Two threads are equal when their ids match, whatever their other fields hold; two threads
     * with null ids are also equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is ConversationThread) {
            false
        } else threadId == other.threadId
    }

    /**
     * Matches equals by hashing only threadId, giving 0 for a null id; changing threadId while the
     * object is a HashSet element or HashMap key leaves it in the wrong bucket.
     */
    override fun hashCode(): Int {
        return threadId?.hashCode() ?: 0
    }

    var clusterID: String
        get() = ""
        set(value) {}

    var clusterPic: Int
        get() = 0
        set(value) {}

    var totalMessageCount: Int
        get() = 0
        set(value) {}

    var messageTimer: Long
        get() = 0
        set(value) {}

    var clusterThread: ConversationThread?
        get() = null
        set(value) {}

    /**
     * Indicate that current user has been joined cast.
     * @return true if current user has joined cast.
     */
    fun hasJoinedCast(): Boolean {
        return false
    }

    fun setHasJoinedCast(hasJoinedCast: Boolean) {
    }

    // Stored value, or true when it was never set.
    fun hasMoreChat(): Boolean? {
        return hasMoreChat ?: true
    }

    fun setHasMoreChat(hasMoreChat: Boolean?) {
        this.hasMoreChat = hasMoreChat
    }

    // Stored value, or true when it was never set.
    fun isNeedLoadMessage(): Boolean? {
        return needLoadMessage ?: true
    }

    fun setNeedLoadMessage(needLoadMessage: Boolean?) {
        this.needLoadMessage = needLoadMessage
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes in the exact order CREATOR reads, with an int presence marker before every nullable
     * User or Boolean payload.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(threadId)
            writeString(mucId)
            writeString(threadName)
            writeInt(threadType)
            writeLong(latestChatTime)
            writeString(latestChatId)
            writeString(latestChatFrom)
            // Presence marker 1 before the User's own parcel data, or a lone 0; the reader checks
            // this int before delegating to User.CREATOR.
            if (latestChatFromUser != null) {
                writeInt(1)
                latestChatFromUser!!.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
            writeInt(latestChatType)
            writeString(latestChat)
            // Example: true writes 1,1; false writes 1,0; null writes only 0.
            hasMoreChat.let {
                if (it != null) {
                    writeInt(1)
                    writeInt(if (it) 1 else 0)
                } else writeInt(0)
            }
            writeString(lastLoadedChatId)
            writeInt(if (isMuteChat) 1 else 0)
            writeString(firstUnreadId)
            writeLong(firstUnreadTimestamp)
            writeInt(unreadCount)
            writeInt(if (isVerified) 1 else 0)
            writeInt(if (isTeamMember) 1 else 0)

            needLoadMessage.let {
                if (it != null) {
                    writeInt(1)
                    writeInt( if(it) 1 else 0)
                } else writeInt(0)
            }
            writeString(messageDraft)
            writeLong(lastModified)

            // Written last to match the final two reads in CREATOR; neither value is a table
            // column.
            writeInt( if(isFromFirebase) 1 else 0)
            writeInt( if (isSelected) 1 else 0)
        }
    }

    /**
     * Prints the raw hasMoreChat and needLoadMessage, so unset flags show as null rather than
     * true; isSelected and cast are left out.
     */
    override fun toString(): String {
        return "ConversationThread{" +
                "threadId='" + threadId + '\'' +
                ", mucId='" + mucId + '\'' +
                ", threadName='" + threadName + '\'' +
                ", threadType=" + threadType +
                ", latestChatTime=" + latestChatTime +
                ", latestChatId='" + latestChatId + '\'' +
                ", latestChatFrom='" + latestChatFrom + '\'' +
                ", latestChatFromUser=" + latestChatFromUser +
                ", latestChatType=" + latestChatType +
                ", latestChat='" + latestChat + '\'' +
                ", hasMoreChat=" + hasMoreChat +
                ", lastLoadedChatId='" + lastLoadedChatId + '\'' +
                ", muteChat=" + isMuteChat +
                ", firstUnreadId='" + firstUnreadId + '\'' +
                ", firstUnreadTimestamp=" + firstUnreadTimestamp +
                ", unreadCount=" + unreadCount +
                ", isVerified=" + isVerified +
                ", isTeamMember=" + isTeamMember +
                ", needLoadMessage=" + needLoadMessage +
                ", lastModified=" + lastModified +
                ", fromFirebase=" + isFromFirebase +
                '}'
    }
}
