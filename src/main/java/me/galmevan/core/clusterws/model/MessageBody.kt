/*
 * Holds a chat message payload as mutable nullable fields that Moshi fills from JSON. Each @Json
 * annotation names the wire key, and fields without one use their property name. One class carries
 * many kinds of content, such as text, media, documents, audio, contacts, locations, link
 * previews, boards, casts and announcements, with type stored alongside. The init methods fill a
 * body for one kind. The getters for size, member count and the initial flag turn an absent value
 * into 0.0, 0 or false.
 */
package me.galmevan.core.clusterws.model

import com.squareup.moshi.Json
import me.galmevan.core.network.model.response.UserResponse

class MessageBody {
    var type: Int? = null

    var text: String? = null

    @Json(name = "admin_user_id")
    var adminUserID: String? = null

    @Json(name = "admin_name")
    var adminName: String? = null

    @Json(name = "peer_user_id")
    var peerUserId: String? = null

    @Json(name = "peer_name")
    var peerUsername: String? = null

    /**
     * The escaped dollar makes the wire key message_$id, which is a different key from message_id,
     * read into messageID below.
     */
    @Json(name = "message_\$id")
    var messageServerID: String? = null

    @Json(name = "announcer_user_id")
    var announcerId: String? = null

    @Json(name = "announcer_name")
    var announcerName: String? = null

    @Json(name = "board_id")
    var boardId: String? = null

    @Json(name = "board_name")
    var boardName: String? = null

    @Json(name = "board_desc")
    var boardDescription: String? = null

    @Json(name = "announcement_id")
    var announcementId: String? = null

    @Json(name = "contact_name")
    var contactName: String? = null

    @Json(name = "contact_number")
    var contactNumber: List<String>? = null

    @Json(name = "file_name")
    var attachmentName: String? = null

    /**
     * Kept internal so the getter Kotlin generates gets a mangled JVM name and does not clash with
     * getAttachmentSize declared below; read the value through that function.
     */
    @Json(name = "file_size")
    internal var attachmentSize: Double? = null

    @Json(name = "file_url")
    var attachmentURL: String? = null

    @Json(name = "file_thumb_url")
    var attachmentThumbnailURL: String? = null

    @Json(name = "file_thumb")
    var attachmentThumbnail: String? = null

    @Json(name = "plan")
    var plan: String? = null

    @Json(name = "cast_id")
    var castId: String? = null

    @Json(name = "cast_name")
    var castName: String? = null

    @Json(name = "cast_desc")
    var castDesc: String? = null

    @Json(name = "file_ext")
    var attachmentExtension: String? = null

    @Json(name = "file_dim")
    var attachmentDimension: String? = null

    @Json(name = "subscribers")
    var subscribers: List<UserResponse>? = null

    @Json(name = "members")
    var members: List<UserResponse>? = null

    @Json(name = "senders")
    var boardSenders: String? = null

    @Json(name = "subscribers_count")
    var subsCount: Int? = null

    /**
     * Internal for the same reason as attachmentSize, to avoid clashing with getMembersCount.
     */
    @Json(name = "members_count")
    internal var membersCount: Int? = null

    /**
     * Internal so its generated getter does not clash with the isInitial function below.
     */
    @Json(name = "is_initial")
    internal var isInitial: Boolean? = null

    @Json(name = "message_thumbnail")
    var messageThumbnail: String? = null

    @Json(name = "message_text")
    var messageText: String? = null

    @Json(name = "message_type")
    var messageType: Int? = null

    @Json(name = "loc_name")
    var locationName: String? = null

    @Json(name = "loc_addr")
    var locationAddress: String? = null

    @Json(name = "loc_url")
    var locationURL: String? = null

    @Json(name = "loc_lat")
    var locationLatitude: String? = null

    @Json(name = "loc_long")
    var locationLongitude: String? = null

    @Json(name = "link_title")
    var titleLink: String? = null

    @Json(name = "link_desc")
    var descriptionLink: String? = null

    @Json(name = "link_url")
    var urlLink: String? = null

    @Json(name = "link_image_url")
    var imageUrlLink: String? = null

    @Json(name = "message_id")
    var messageID: String? = null

    var timestamp: Long? = null

    @Json(name = "team_name")
    var teamName: String? = null

    /**
     * Never returns null despite the nullable type: a text message decoded without file_size reads
     * as 0.0 here.
     */
    fun getAttachmentSize(): Double? = attachmentSize ?: 0.0

    /**
     * An absent members_count reads as 0 rather than null.
     */
    fun getMembersCount(): Int? = membersCount ?: 0

    /**
     * An absent is_initial reads as false.
     */
    fun isInitial(): Boolean? = isInitial ?: false

    // Non-null view of type; throws if it was never set
    fun getType(): Int = type!!

    fun setType(type: Int) {
        this.type = type
    }

    /**
     * Takes a non-null Double, so the size cannot be cleared this way, unlike setMembersCount and
     * setInitial, which accept null.
     */
    fun setAttachmentSize(attachmentSize: Double) {
        this.attachmentSize = attachmentSize
    }

    fun setMembersCount(membersCount: Int?) {
        this.membersCount = membersCount
    }

    fun setInitial(initial: Boolean?) {
        isInitial = initial
    }

    /**
     * Each init method writes type plus the fields its kind uses and leaves every other field as
     * it was, so reusing one instance for a second kind keeps the first kind's values.
     */
    fun initAudioBody(type: Int, attachmentSize: Double, attachmentURL: String?) {
        this.type = type
        this.attachmentSize = attachmentSize
        this.attachmentURL = attachmentURL
    }

    /**
     * One contact name can carry several numbers, hence the list.
     */
    fun initContactBody(type: Int, contactName: String?, contactNumbers: List<String>?) {
        this.type = type
        this.contactName = contactName
        this.contactNumber = contactNumbers
    }

    fun initDocumentBody(type: Int, attachmentSize: Double, attachmentURL: String?, attachmentName: String?,
                         attachmentExtension: String?) {
        this.type = type
        this.attachmentSize = attachmentSize
        this.attachmentURL = attachmentURL
        this.attachmentName = attachmentName
        this.attachmentExtension = attachmentExtension
    }

    /**
     * Latitude and longitude are stored as the strings given, with no parsing or range check here.
     */
    fun initLocationBody(type: Int, locationName: String?, locationAddress: String?,
                         locationURL: String?, locationLatitude: String?, locationLongitude: String?) {
        this.type = type
        this.locationName = locationName
        this.locationAddress = locationAddress
        this.locationURL = locationURL
        this.locationLatitude = locationLatitude
        this.locationLongitude = locationLongitude
    }

    /**
     * Media keeps a caption in text alongside the file URL, thumbnail URL, inline thumbnail and
     * name; the size is a required non-null value here.
     */
    fun initMediaBody(type: Int, text: String?, attachmentSize: Double, attachmentURL: String?,
                      attachmentThumbnailURL: String?, attachmentName: String?, attachmentThumbnail: String?) {
        this.type = type
        this.text = text
        this.attachmentSize = attachmentSize
        this.attachmentURL = attachmentURL
        this.attachmentThumbnailURL = attachmentThumbnailURL
        this.attachmentName = attachmentName
        this.attachmentThumbnail = attachmentThumbnail
    }

    fun initTextBody(type: Int, text: String?) {
        this.type = type
        this.text = text
    }

    /**
     * A link preview keeps the typed text together with the title, description, target URL and
     * image URL of the preview.
     */
    fun initURLPreviewBody(type: Int, text: String?, titleLink: String?, descriptionLink: String?,
                           urlLink: String?, imageUrlLink: String?) {
        this.type = type
        this.text = text
        this.titleLink = titleLink
        this.descriptionLink = descriptionLink
        this.urlLink = urlLink
        this.imageUrlLink = imageUrlLink
    }
}
