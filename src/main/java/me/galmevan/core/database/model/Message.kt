/*
 * Defines the ORMLite table row for one chat message, which is also Parcelable and ordered by
 * time. The columns are the annotated primary-constructor parameters; the properties declared
 * below them live only in memory and are neither stored nor parcelled. Secondary constructors and
 * the companion factories build partial objects or new local messages, and createOutgoingMessage
 * prefixes a generated id by thread type. writeToParcel and Creator.createFromParcel share one
 * fixed field order, because the Creator passes what it reads positionally into the primary
 * constructor. equals matches on the local id or the server id, while hashCode uses the local id
 * alone.
 */
package me.galmevan.core.database.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.common.collect.ComparisonChain

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import me.galmevan.core.util.DateUtils2
import me.galmevan.core.util.IdGenerator

/**
 * Every primary-constructor parameter has a default, so Kotlin also emits the no-arg constructor
 * that ORMLite needs before it fills in columns, and every secondary constructor starts from these
 * defaults through this(). The three foreign fields use foreignAutoRefresh, so ORMLite loads the
 * related User or MessageQuote rows when the message is queried. isFromApi starts false in Kotlin,
 * but its column is non-null with an SQL default of true.
 */
@DatabaseTable(tableName = Message.TABLE_NAME)
class Message(
    @DatabaseField(columnName = ID, id = true)
    var id: String = "",

    @DatabaseField(columnName = SERVER_ID)
    var serverID: String = "",

    @DatabaseField(columnName = THREAD_ID)
    var threadID: String = "",

    @DatabaseField(columnName = TIME)
    var time: Long = 0L,

    @DatabaseField(columnName = RECEIVED_TIME)
    private val receivedTime: Long = 0L,

    @DatabaseField(columnName = MESSAGE_TYPE)
    var messageType: Int = 0,

    // sent or received message
    @DatabaseField(columnName = INOUT_TYPE)
    var inOutType: Int = 0,

    @DatabaseField(columnName = SENT_STATUS)
    var status: Int = 0,

    @DatabaseField(columnName = MEDIA_UPLOAD_DOWNLOAD_STATUS)
    var mediaStatus: Int = 0,

    @DatabaseField(columnName = MESSAGE_TIMER)
    var timer: Long = 0L,

    @DatabaseField(columnName = USER_SOURCE, foreign = true, foreignAutoRefresh = true)
    var fromUser: User? = null,

    @DatabaseField(columnName = HAS_SEEN)
    var isSeen: Boolean = false,

    @DatabaseField(columnName = IS_FAVORITE)
    var isFavorite: Boolean = false,

    @DatabaseField(columnName = IS_ANONYMOUS)
    var isAnonymous: Boolean = false,

    @DatabaseField(columnName = MESSAGE_CONTENT)
    var message: String = "",

    @DatabaseField(columnName = MESSAGE_LOCATION_NAME)
    var locationName: String? = null,

    @DatabaseField(columnName = MESSAGE_LOCATION_ADDRESS)
    var locationAddress: String? = null,

    @DatabaseField(columnName = MESSAGE_LOCATION_URL)
    var locationURL: String? = null,

    @DatabaseField(columnName = MESSAGE_LOCATION_LATITUDE)
    var locationLatitude: Double = 0.0,

    @DatabaseField(columnName = MESSAGE_LOCATION_LONGITUDE)
    var locationLongitude: Double = 0.0,

    @DatabaseField(columnName = MESSAGE_CONTACT_NAME)
    var contactName: String? = null,

    @DatabaseField(columnName = MESSAGE_CONTACT_PHONE_LIST)
    var contactPhoneList: String? = null,

    @DatabaseField(columnName = MESSAGE_MEDIA_NAME)
    var mediaName: String? = null,

    @DatabaseField(columnName = MESSAGE_DOCUMENT_EXTENSION)
    var documentExtension: String? = null,

    @DatabaseField(columnName = MESSAGE_MEDIA_SIZE)
    var mediaSize: Long = 0L,

    @DatabaseField(columnName = MESSAGE_MEDIA_SAVED_URL)
    var savedMediaUri: String? = null,

    @DatabaseField(columnName = MESSAGE_MEDIA_SERVER_URL)
    var serverMediaUri: String? = null,

    @DatabaseField(columnName = MESSAGE_MEDIA_SERVER_THUMB_URL)
    var serverMediaThumbUri: String? = null,

    @DatabaseField(columnName = LATEST_UPDOWN_PROGRESS)
    var latestUpDownProgress: Int = 0,

    @DatabaseField(columnName = MESSAGE_MEDIA_THUMB, dataType = DataType.BYTE_ARRAY)
    var mediaThumb: ByteArray? = null,

    @DatabaseField(columnName = MESSAGE_TASK_ID)
    var taskID: String = "",

    @DatabaseField(columnName = MESSAGE_TASK_TITLE)
    var taskTitle: String = "",

    @DatabaseField(columnName = MESSAGE_TASK_DESCRIPTION)
    var taskDescription: String = "",

    @DatabaseField(columnName = MESSAGE_TASK_DUE_DATE)
    var taskDueDate: Long = 0L,

    @DatabaseField(columnName = MESSAGE_TASK_ASSIGNEES_COUNT)
    var taskAssigneesCount: Int = 0,

    @DatabaseField(columnName = MESSAGE_QUOTE, foreign = true, foreignAutoRefresh = true)
    var messageQuote: MessageQuote? = null,

    @DatabaseField(columnName = IMAGE_DIMENSION)
    var imageDimension: String? = null,

    @DatabaseField(columnName = DURATION)
    var duration: Long = 0L,

    @DatabaseField(columnName = MESSAGE_TITLE_PREVIEW)
    var titlePreview: String? = null,

    @DatabaseField(columnName = MESSAGE_DESCRIPTION_PREVIEW)
    var descriptionPreview: String? = null,

    @DatabaseField(columnName = MESSAGE_URL_PREVIEW)
    var urlPreview: String? = null,

    @DatabaseField(columnName = FORWARDED_FROM)
    var forwardedFrom: String? = null,

    @DatabaseField(columnName = FORWARDED_FROM_USER, foreign = true, foreignAutoRefresh = true)
    var forwardedFromUser: User? = null,

    @DatabaseField(columnName = MESSAGE_READ_COUNTER)
    var readCounter: Int = 0,

    @DatabaseField(columnName = FROM_SERVER)
    var isFromServer: Boolean = false,

    @DatabaseField(columnName = FROM_API, canBeNull = false, defaultValue = "true")
    var isFromApi: Boolean = false,
) : Comparable<Message>, Parcelable {
    // From here to unreadCount no property carries @DatabaseField. None of them is stored, none is
    // written by writeToParcel, and all come back at their defaults after a Parcel round trip.
    var fromAppId: String? = null

    var dateHeader: String? = null
    var isTranslated: Boolean = false
    var sourceLanguageIso: String? = null
    var temporaryTranslatedText: String? = null
    var phoneNumber: String? = null
    var isSelected: Boolean = false
    // Holds another Message in memory only. toString prints it in full, so a chain of replies
    // prints nested.
    var replyMessage: Message? = null
    var isOldMessage: Boolean = false
    var isMentioned: Boolean = false
    var isCopy: Boolean = false
    // Set only by the four-argument constructor among those shown here.
    var unreadCount: Int = 0

    // Builds a new local message with status STATUS_PENDING. The time argument is kept only for
    // TYPE_DATE_HEADER; any other type gets the current time instead, whatever time was passed.
    constructor(
        id: String, message: String,
        time: Long, timer: Long, isAnonymous: Boolean,
        messageType: Int, inOutType: Int,
    ) : this() {
        this.id = id
        this.message = message
        // For example, a text message created at 15:30 stores 15:30 as its time.
        if (messageType == TYPE_DATE_HEADER) {
            this.time = time
        } else {
            this.time = DateUtils2.toUtcMillis(System.currentTimeMillis())
        }
        this.timer = timer
        this.isAnonymous = isAnonymous
        this.messageType = messageType
        this.inOutType = inOutType
        // Every message built through this constructor starts as pending, including date headers
        // from createEmptyWithTime.
        this.status = STATUS_PENDING
    }

    // Only id is set. That is enough for equals to match a stored message whose id or serverID
    // equals it.
    constructor(id: String) : this() {
        this.id = id
    }

    // With a non-empty serverID, this instance also equals any message that carries the same
    // serverID.
    constructor(id: String, serverID: String) : this() {
        this.id = id
        this.serverID = serverID
    }

    // Sets only id and time. compareTo looks at nothing but time, so this is enough to sort the
    // object among full messages.
    constructor(id: String, timestamp: Long) : this() {
        this.id = id
        this.time = timestamp
    }

    // unreadCount is not a column, so it lasts only while the object is in memory. status stays
    // STATUS_DEFAULT (0), unlike with the seven-argument constructor.
    constructor(id: String, messageType: Int, unreadCount: Int, time: Long) : this() {
        this.id = id
        this.messageType = messageType
        this.unreadCount = unreadCount
        this.time = time
    }

    // Copies field by field and shares references: fromUser and the mediaThumb array are the same
    // objects as in m. receivedTime cannot be set here because it is a private val filled only by
    // the primary constructor. messageQuote, duration, forwardedFrom, forwardedFromUser,
    // readCounter, fromAppId, phoneNumber, isSelected, replyMessage, isOldMessage, isMentioned,
    // isCopy and unreadCount keep their defaults.
    constructor(m: Message) : this() {
        id = m.id
        threadID = m.threadID
        serverID = m.serverID
        time = m.time
        messageType = m.messageType
        inOutType = m.inOutType
        status = m.status
        mediaStatus = m.mediaStatus
        timer = m.timer
        fromUser = m.fromUser
        isSeen = m.isSeen
        isFavorite = m.isFavorite
        isAnonymous = m.isAnonymous
        message = m.message
        locationName = m.locationName
        locationAddress = m.locationAddress
        locationURL = m.locationURL
        locationLatitude = m.locationLatitude
        locationLongitude = m.locationLongitude
        contactName = m.contactName
        contactPhoneList = m.contactPhoneList
        mediaName = m.mediaName
        documentExtension = m.documentExtension
        mediaSize = m.mediaSize
        savedMediaUri = m.savedMediaUri
        serverMediaUri = m.serverMediaUri
        serverMediaThumbUri = m.serverMediaThumbUri
        latestUpDownProgress = m.latestUpDownProgress
        mediaThumb = m.mediaThumb
        taskID = m.taskID
        taskTitle = m.taskTitle
        taskDescription = m.taskDescription
        taskDueDate = m.taskDueDate
        taskAssigneesCount = m.taskAssigneesCount
        imageDimension = m.imageDimension
        dateHeader = m.dateHeader
        isTranslated = m.isTranslated
        sourceLanguageIso = m.sourceLanguageIso
        temporaryTranslatedText = m.temporaryTranslatedText
        titlePreview = m.titlePreview
        descriptionPreview = m.descriptionPreview
        urlPreview = m.urlPreview
        isFromServer = m.isFromServer
        isFromApi = m.isFromApi
    }

    // Three cases match: the same id, this id equal to the other's serverID, or both serverIDs
    // non-empty and equal. The emptiness check keeps two messages that have no server id from
    // matching on "" == "". For example, a local message with id "p-42" equals a received message
    // whose serverID is "p-42".
    override fun equals(other: Any?): Boolean {
        if (other !is Message) return false
        return id == other.id ||
                id == other.serverID ||
                serverID.isNotEmpty() && other.serverID.isNotEmpty() && serverID == other.serverID
    }

    // Derived from id alone; serverID plays no part in the hash.
    override fun hashCode(): Int {
        return id.hashCode()
    }

    // The var message already compiles to a JVM setter setMessage(String), so this function takes
    // the JVM name setMessage_ to avoid a signature clash. Kotlin callers still call it as
    // setMessage.
    @JvmName("setMessage_")
    fun setMessage(message: String) {
        this.message = message
    }

    // Orders by time ascending and nothing else. Two messages with the same time compare as 0 even
    // when their ids differ, so a TreeSet of messages would keep only one per timestamp.
    override fun compareTo(other: Message): Int {
        return ComparisonChain.start().compare(this.time, other.time).result()
    }

    // Returns zero because writeToParcel writes no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // mediaThumb goes through contentToString, so a null array prints as null and a filled one as
    // its byte values in brackets. Nested replyMessage, fromUser, forwardedFromUser and
    // messageQuote print through their own toString.
    override fun toString(): String {
        return "Message(id='$id', serverID='$serverID', threadID='$threadID', time=$time, receivedTime=$receivedTime, inOutType=$inOutType, status=$status, mediaStatus=$mediaStatus, timer=$timer, fromUser=$fromUser, isSeen=$isSeen, isFavorite=$isFavorite, isAnonymous=$isAnonymous, message='$message', locationName=$locationName, locationAddress=$locationAddress, locationURL=$locationURL, locationLatitude=$locationLatitude, locationLongitude=$locationLongitude, contactName=$contactName, contactPhoneList=$contactPhoneList, mediaName=$mediaName, documentExtension=$documentExtension, mediaSize=$mediaSize, savedMediaUri=$savedMediaUri, serverMediaUri=$serverMediaUri, serverMediaThumbUri=$serverMediaThumbUri, latestUpDownProgress=$latestUpDownProgress, mediaThumb=${mediaThumb.contentToString()}, taskID='$taskID', taskTitle='$taskTitle', taskDescription='$taskDescription', taskDueDate=$taskDueDate, taskAssigneesCount=$taskAssigneesCount, messageQuote=$messageQuote, imageDimension=$imageDimension, duration=$duration, titlePreview=$titlePreview, descriptionPreview=$descriptionPreview, urlPreview=$urlPreview, forwardedFrom=$forwardedFrom, forwardedFromUser=$forwardedFromUser, readCounter=$readCounter, isFromServer=$isFromServer, isFromApi=$isFromApi, dateHeader=$dateHeader, isTranslated=$isTranslated, sourceLanguageIso=$sourceLanguageIso, temporaryTranslatedText=$temporaryTranslatedText, phoneNumber=$phoneNumber, isSelected=$isSelected, replyMessage=$replyMessage, isOldMessage=$isOldMessage, isMentioned=$isMentioned, isCopy=$isCopy, unreadCount=$unreadCount)"
    }

    // Writes the columns in declaration order, and Creator.createFromParcel reads the same
    // sequence back positionally. Adding, removing or reordering a write here needs the matching
    // change there, or every later value lands in the wrong field. In-memory fields such as
    // dateHeader or isSelected are not written.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.serverID)
        dest.writeString(this.threadID)
        dest.writeLong(this.time)
        dest.writeLong(this.receivedTime)
        dest.writeInt(this.messageType)
        dest.writeInt(this.inOutType)
        dest.writeInt(this.status)
        dest.writeInt(this.mediaStatus)
        dest.writeLong(this.timer)
        // A nullable nested object is preceded by a 1 or 0 marker, so the reader knows whether
        // User.CREATOR has bytes to consume. The nested write always passes flags 0, whatever
        // flags came in.
        if (this.fromUser != null) {
            dest.writeInt(1)
            this.fromUser!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Booleans are written as 1 or 0 and read back as != 0.
        dest.writeInt(if (this.isSeen) 1 else 0)
        dest.writeInt(if (this.isFavorite) 1 else 0)
        dest.writeInt(if (this.isAnonymous) 1 else 0)
        dest.writeString(this.message)
        dest.writeString(this.locationName)
        dest.writeString(this.locationAddress)
        dest.writeString(this.locationURL)
        dest.writeDouble(this.locationLatitude)
        dest.writeDouble(this.locationLongitude)
        dest.writeString(this.contactName)
        dest.writeString(this.contactPhoneList)
        dest.writeString(this.mediaName)
        dest.writeString(this.documentExtension)
        dest.writeLong(this.mediaSize)
        dest.writeString(this.savedMediaUri)
        dest.writeString(this.serverMediaUri)
        dest.writeString(this.serverMediaThumbUri)
        dest.writeInt(this.latestUpDownProgress)
        // writeByteArray accepts null and createByteArray on the reading side returns null for it,
        // so an absent thumbnail survives the round trip.
        dest.writeByteArray(this.mediaThumb)
        dest.writeString(this.taskID)
        dest.writeString(this.taskTitle)
        dest.writeString(this.taskDescription)
        dest.writeLong(this.taskDueDate)
        dest.writeInt(this.taskAssigneesCount)
        // The same marker scheme as fromUser, here in front of the nested MessageQuote.
        if (this.messageQuote != null) {
            dest.writeInt(1)
            this.messageQuote!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(this.imageDimension)
        dest.writeLong(this.duration)
        dest.writeString(this.titlePreview)
        dest.writeString(this.descriptionPreview)
        dest.writeString(this.urlPreview)
        dest.writeString(this.forwardedFrom)
        // The second User in the stream comes after forwardedFrom, matching the order the Creator
        // reads it in.
        if (this.forwardedFromUser != null) {
            dest.writeInt(1)
            this.forwardedFromUser!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(this.readCounter)
        dest.writeInt(if (this.isFromServer) 1 else 0)
        // The last value written; the Creator's final argument reads it.
        dest.writeInt(if (this.isFromApi) 1 else 0)
    }

    // Reads values in the order writeToParcel wrote them and passes them as positional arguments
    // to the primary constructor. That constructor's parameter order therefore has to match as
    // well. This is how the private receivedTime is restored after parcelling.
    class Creator : Parcelable.Creator<Message?> {
        override fun createFromParcel(parcel: Parcel): Message? {
            // Non-null String columns go through orEmpty, so a null in the parcel comes back as ""
            // for id, serverID, threadID, message and the three task strings.
            val message = Message(
                parcel.readString().orEmpty(),
                parcel.readString().orEmpty(),
                parcel.readString().orEmpty(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                if (parcel.readInt() != 0) {
                    // Consumes the nested User bytes only when the marker was non-zero, which
                    // keeps the stream aligned with writeToParcel.
                    User.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString().orEmpty(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.createByteArray(),
                parcel.readString().orEmpty(),
                parcel.readString().orEmpty(),
                parcel.readString().orEmpty(),
                parcel.readLong(),
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    MessageQuote.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // The second User read fills forwardedFromUser.
                    User.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
            )
            return message
        }

        /**
         * Required by Parcelable.Creator for typed arrays. Every slot starts null, matching the
         * nullable Message? element type.
         */
        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Builds a date-header message. Because the type is TYPE_DATE_HEADER, the seven-argument
         * constructor keeps the given time, and NON_IN_OUT_CHAT marks the message as neither sent
         * nor received. Every call gets the same fixed id, so under equals any two such headers
         * are equal to each other.
         */
        @SuppressLint("WrongConstant")
        fun createEmptyWithTime(time: Long): Message {
            return Message("non-db-saved-field", "", time, 0, false, TYPE_DATE_HEADER, NON_IN_OUT_CHAT)
        }

        /**
         * Builds a SENT_CHAT message with no timer that is not anonymous. The time argument is
         * kept only when messageType is TYPE_DATE_HEADER; otherwise the constructor uses the
         * current time.
         */
        fun createOutgoingMessage(
            message: String,
            time: Long,
            messageType: Int,
            threadType: Int,
        ): Message {
            var uuid = IdGenerator.instance.nextId().toString()
            // Prefixes the generated id by thread type: 1 gives p-, 2 gives g-, 5 gives c-, and
            // any other value leaves the id bare. For example, if nextId yields 42 and threadType
            // is 2, the id becomes g-42.
            when (threadType) {
                1 -> uuid = "p-$uuid"
                2 -> uuid = "g-$uuid"
                5 -> uuid = "c-$uuid"
            }
            return Message(uuid, message, time, 0, false, messageType, SENT_CHAT)
        }

        /**
         * Uses the same id scheme as the overload above, but passes timer and isAnonymous through
         * instead of 0 and false.
         */
        fun createOutgoingMessage(
            message: String, time: Long, timer: Long,
            isAnonymous: Boolean, messageType: Int, threadType: Int,
        ): Message {
            var uuid = IdGenerator.instance.nextId().toString()
            // This prefix table repeats the one in the other overload, so a new thread-type prefix
            // has to be added in both.
            when (threadType) {
                1 -> uuid = "p-$uuid"
                2 -> uuid = "g-$uuid"
                5 -> uuid = "c-$uuid"
            }
            return Message(uuid, message, time, timer, isAnonymous, messageType, SENT_CHAT)
        }

        const val TABLE_NAME: String = "message"
        const val ID: String = "_id"
        const val SERVER_ID: String = "server_id"
        /**
         * The property threadID is stored in the column source_id, so raw queries must use this
         * constant, not the property name.
         */
        const val THREAD_ID: String = "source_id"
        const val TIME: String = "timestamp"
        const val RECEIVED_TIME: String = "received_timestamp"
        const val MESSAGE_TYPE: String = "message_type"
        const val INOUT_TYPE: String = "message_inout_type"
        const val SENT_STATUS: String = "sent_status"
        const val MEDIA_UPLOAD_DOWNLOAD_STATUS: String = "media_status"
        const val MESSAGE_TIMER: String = "timer"
        const val USER_SOURCE: String = "user_source"
        const val HAS_SEEN: String = "seen"
        const val IS_FAVORITE: String = "favorite"
        const val IS_ANONYMOUS: String = "is_anonymous"
        const val MESSAGE_CONTENT: String = "message"
        const val MESSAGE_LOCATION_NAME: String = "location_name"
        const val MESSAGE_LOCATION_ADDRESS: String = "location_address"
        const val MESSAGE_LOCATION_URL: String = "location_url"
        const val MESSAGE_LOCATION_LATITUDE: String = "location_latitude"
        const val MESSAGE_LOCATION_LONGITUDE: String = "location_longitude"
        const val MESSAGE_CONTACT_NAME: String = "contact_name"
        const val MESSAGE_CONTACT_PHONE_LIST: String = "contact_phone_list"
        const val MESSAGE_MEDIA_NAME: String = "document_name"
        const val MESSAGE_DOCUMENT_EXTENSION: String = "media_extension"
        const val MESSAGE_MEDIA_SIZE: String = "mediaSize"
        const val MESSAGE_MEDIA_SAVED_URL: String = "savedMediaUri"
        const val MESSAGE_MEDIA_SERVER_URL: String = "serverMediaUri"
        const val MESSAGE_MEDIA_SERVER_THUMB_URL: String = "serverMediaThumbUri"
        const val MESSAGE_MEDIA_THUMB: String = "media_thumb"
        const val LATEST_UPDOWN_PROGRESS: String = "latest_updown_progress"
        const val MESSAGE_TASK_ID: String = "task_id"
        const val MESSAGE_TASK_TITLE: String = "task_title"
        const val MESSAGE_TASK_DESCRIPTION: String = "task_description"
        const val MESSAGE_TASK_DUE_DATE: String = "task_due_date"
        const val MESSAGE_TASK_ASSIGNEES_COUNT: String = "task_assignees_count"
        const val MESSAGE_QUOTE: String = "quote"
        const val IMAGE_DIMENSION: String = "image_dimension"
        const val DURATION: String = "duration"
        const val MESSAGE_TITLE_PREVIEW: String = "title_preview"
        const val MESSAGE_DESCRIPTION_PREVIEW: String = "description_preview"
        const val MESSAGE_URL_PREVIEW: String = "url_preview"
        const val FORWARDED_FROM: String = "forwarded_from"
        const val FORWARDED_FROM_USER: String = "forwarded_from_user"
        const val MESSAGE_READ_COUNTER: String = "read_counter"
        const val FROM_SERVER: String = "from_server"
        const val FROM_API: String = "from_api"

        const val THREAD_MODIFIED: String = "thread_modified"
        const val THREAD_NAME: String = "thread_name"

        //  Message type field
        const val TYPE_TIMER_INFO: Int = 100
        const val TYPE_BOARD_INVITATION: Int = 200
        const val TYPE_BOARD_ADDED_MEMBER: Int = 201
        const val TYPE_BOARD_MEMBERS_ADDED: Int = 202
        const val TYPE_BOARD_UPDATED: Int = 203
        const val TYPE_BOARD_MEMBERS_ASSIGN_ADMIN: Int = 204
        const val TYPE_BOARD_MEMBERS_SILENCED: Int = 205
        const val TYPE_BOARD_MEMBERS_STOP_SILENCED: Int = 206
        const val TYPE_BOARD_MEMBERS_INVITED: Int = 207
        const val TYPE_BOARD_MEMBERS_DECLINED: Int = 208
        const val TYPE_BOARD_REMOVED_FROM_BOARD: Int = 209
        const val TYPE_BOARD_MEMBERS_REMOVED: Int = 210
        const val TYPE_BOARD_MEMBER_LEFT: Int = 211
        const val TYPE_BOARD_ALL_MEMBER_SENDER: Int = 212
        const val TYPE_BOARD_ONLY_ADMIN_SENDER: Int = 213
        const val TYPE_BOARD_MEMBERS_SHARE_PHONE_NUMBER: Int = 217
        const val TYPE_BOARD_PROJECT_CREATED: Int = 218
        const val TYPE_BOARD_PROJECT_DELETED: Int = 219
        const val TYPE_BOARD_PROJECT_ADDED_MEMBER: Int = 220
        const val TYPE_BOARD_PROJECT_REMOVED_MEMBER: Int = 221
        const val TYPE_BOARD_PROJECT_POST_CREATED: Int = 222
        const val TYPE_BOARD_CREATED_INFO: Int = 250
        /**
         * Has the same value as TYPE_BOARD_MEMBERS_INVITED (207), and
         * TYPE_BOARD_ANNOUNCEMENT_REMOVED shares 208 with TYPE_BOARD_MEMBERS_DECLINED. A stored
         * messageType of 207 or 208 therefore matches both names in any == or when check.
         */
        const val TYPE_BOARD_ANNOUNCEMENT_CREATED: Int = 207
        const val TYPE_BOARD_ANNOUNCEMENT_REMOVED: Int = 208
        const val TYPE_PERSONAL_ANNOUNCEMENT_CREATED: Int = 257
        const val TYPE_PERSONAL_ANNOUNCEMENT_REMOVED: Int = 258

        const val TYPE_TASK_UPDATED: Int = 224
        const val TYPE_TASK_REMOVED: Int = 225

        const val TYPE_CAST_SUBSCRIBED: Int = 602
        const val TYPE_CAST_UPDATED: Int = 603
        const val TYPE_CAST_UPDATED_AFFILIATION: Int = 604
        const val TYPE_CAST_UNSUBSCRIBED: Int = 605
        const val TYPE_CAST_DELETED: Int = 606
        const val TYPE_CAST_CREATED_INFO: Int = 601
        const val TYPE_CAST_JOINED_INFO: Int = 666

        const val TYPE_REQUEST_NOTE: Int = 10
        const val TYPE_REQUEST_BOT_RESPONSE: Int = 50
        const val TYPE_URL_PREVIEW: Int = 11
        const val TYPE_MESSAGE_DRAFT: Int = 49
        const val TYPE_TEAM_INVITE_MEMBER: Int = 503
        const val TYPE_TEAM_CANCEL_MEMBER_INVITATION: Int = 504
        const val TYPE_ASSIGN_TASK: Int = 12

        const val TYPE_TEAM_UPDATED_INFO: Int = 500
        const val TYPE_TEAM_NEW_MEMBER: Int = 501
        const val TYPE_TEAM_ASSIGN_ADMIN: Int = 502
        const val TYPE_TEAM_REMOVED_MEMBER: Int = 505
        const val TYPE_TEAM_MEMBER_REMOVED: Int = 506
        const val TYPE_TEAM_MEMBER_PROFILE_UPDATED: Int = 507
        const val TYPE_TEAM_CAST_CREATED: Int = 508
        const val TYPE_TEAM_CAST_UPDATED: Int = 509
        const val TYPE_TEAM_CAST_DELETED: Int = 510
        const val TYPE_TEAM_USER_BLOCKED: Int = 511
        const val TYPE_TEAM_USER_UNBLOCKED: Int = 512
        const val TYPE_TEAM_BOARD_CREATED: Int = 513

        const val TYPE_UNREAD_INFO: Int = 400
        /**
         * The seven-argument constructor checks for this value to keep a caller-supplied time, and
         * createEmptyWithTime builds messages with it.
         */
        const val TYPE_DATE_HEADER: Int = 301
        const val TYPE_LOAD_PREVIOUS: Int = 900

        //  Media message type
        const val TYPE_TEXT: Int = 1
        /**
         * The content types 1 to 9 share the messageType column with the event types above, which
         * start at 10.
         */
        const val TYPE_MEDIA_LOCATION: Int = 2
        const val TYPE_MEDIA_CONTACT_DEVICE: Int = 3
        const val TYPE_MEDIA_CONTACT_WB_FRIEND: Int = 4
        const val TYPE_MEDIA_IMAGE: Int = 5
        const val TYPE_MEDIA_VIDEO: Int = 6
        const val TYPE_MEDIA_AUDIO: Int = 7
        const val TYPE_MEDIA_DOCUMENT: Int = 8
        const val TYPE_MEDIA_SCHEDULE: Int = 9

        //  Message status field
        const val STATUS_DEFAULT: Int = 0
        const val STATUS_DRAFT: Int = 1
        const val STATUS_SENT: Int = 2
        const val STATUS_UPLOAD_OR_DOWNLOAD_FAILED: Int = 4
        /**
         * The seven-argument constructor sets this status on every message it builds, so each new
         * outgoing message starts here.
         */
        const val STATUS_PENDING: Int = 5
        const val STATUS_SEND_RECEIVED: Int = 6
        const val STATUS_SEND_READ: Int = 7
        const val STATUS_UPLOADING_OR_DOWNLOADING: Int = 8
        const val STATUS_COMPLETED_UPLOAD_OR_DOWNLOAD: Int = 9
        const val STATUS_DELETED_MEDIA: Int = 10
        const val STATUS_SEND_FAILED: Int = 12

        //  Message sent or received field
        const val RECEIVED_CHAT: Int = 1
        /**
         * createOutgoingMessage always uses SENT_CHAT, and createEmptyWithTime uses
         * NON_IN_OUT_CHAT.
         */
        const val SENT_CHAT: Int = 2
        const val NON_IN_OUT_CHAT: Int = 3

        @JvmField
        val CREATOR: Parcelable.Creator<Message?> = Message.Creator()
    }

    /**
     * The text of the message, under the name the conversation screens use when they rewrite it.
     */
    var message_: String
        get() = message
        // Left alone, this setter would compile to setMessage_(String), the JVM name already taken
        // by the function renamed above, so it becomes assignMessage_.
        @JvmName("assignMessage_")
        set(value) {
            message = value
        }

    // This is the third writer of the same message property, alongside setMessage and message_.
    // Its Kotlin name would also compile to setMessage_, so on the JVM it is called
    // replaceMessageText.
    @JvmName("replaceMessageText")
    fun setMessage_(text: String) {
        message = text
    }

    /**
     * Whether the row of the message is marked (the message jumped to), as isSelected.
     */
    var selected: Boolean
        // Left alone, this property would compile to getSelected and setSelected, and setSelected
        // already exists as the setter of isSelected. The setter is therefore renamed
        // assignSelected, and the getter is published as selectedFlag.
        @JvmName("selectedFlag")
        get() = isSelected
        @JvmName("assignSelected")
        set(value) {
            isSelected = value
        }
}
