/*
 * Maps one project posting to the project_posting table through ORMLite. The author, editor and
 * attachment are foreign rows that ORMLite loads along with the posting. Two postings are equal
 * when their ids match. They sort by last-modified time, or by creation time and then id when
 * neither has one. The secondary constructor fills the core fields; location, contact and
 * attachment data are set afterwards through the properties.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = ProjectPosting.TABLE_NAME)
class ProjectPosting() : Comparable<ProjectPosting> {

    /**
     * Primary key; a posting made with the no-arg constructor has an empty id until one is
     * assigned.
     */
    @DatabaseField(columnName = "_id", id = true)
    var id = ""

    @DatabaseField(columnName = PROJECT_ID)
    var projectId = ""

    /**
     * foreignAutoRefresh makes ORMLite load the whole User row when the posting is read; the user
     * column itself holds only the user's id.
     */
    @DatabaseField(columnName = CREATOR_USER, foreign = true, foreignAutoRefresh = true)
    var author: User? = null

    @DatabaseField(columnName = CONTENT_TEXT)
    var contentText: String? = null

    @DatabaseField(columnName = CONTENT_LATITUDE)
    var contentLatitude = 0.0

    @DatabaseField(columnName = CONTENT_LONGITUDE)
    var contentLongitude = 0.0

    @DatabaseField(columnName = CONTENT_NAME)
    var contentName: String? = null

    @DatabaseField(columnName = CONTENT_PHONE)
    var contentPhone: String? = null

    @DatabaseField(columnName = CREATED_TIME)
    var createdTimestamp = 0L

    @DatabaseField(columnName = CONTENT_TYPE)
    var contentType: String? = null

    /**
     * Meaningful only for file entries, per the constructor's contract; stays 0 otherwise.
     */
    @DatabaseField(columnName = SIZE_IN_KB)
    var sizeInKb = 0f

    @DatabaseField(columnName = UNREAD)
    var isUnread =false

    @DatabaseField(columnName = LAST_MODIFIED)
    var lastModified = 0L

    @DatabaseField(columnName = EDITOR_USER, foreign = true, foreignAutoRefresh = true)
    var editor: User? =null

    @DatabaseField(columnName = CONTENT_ATTACHMENT, foreign = true, foreignAutoRefresh = true)
    var attachment: ProjectPostingAttachment? = null

    /**
     * Has no column, so it is not persisted and reads back as 0.0 whenever ORMLite rebuilds a
     * posting.
     */
    var uploadProgress = 0.0

    override fun equals(other: Any?): Boolean {
        // Only id counts, so two copies of one posting with different text or flags are equal.
        return id == (other as ProjectPosting).id
    }

    override fun compareTo(other: ProjectPosting): Int {
        //without modification times, only postings with the same timestamp and id compare as equal
        return if (lastModified == 0L && other.lastModified == 0L) {
            // Both unedited: created 100 against 200 returns -1; equal timestamps fall back to
            // comparing the id strings.
            if (other.createdTimestamp != createdTimestamp) {
                createdTimestamp.compareTo(other.createdTimestamp)
            } else id.compareTo(other.id)
        } else {
            // Used as soon as either side was modified: 0 against 500 gives -1, so an unedited
            // posting sorts before an edited one whatever its creation time.
            lastModified.compareTo(other.lastModified)
        }
    }

    /**
     * Construct a ProjectPosting.
     * @param id the id of this ProjectPosting
     * @param projectId the id of the project this ProjectPosting belongs to
     * @param author sender
     * @param contentText text contents
     * @param createdTimestamp timestamp of creation
     * @param contentType type of this entry
     * @param sizeInKb if this is a file, size in kilo bytes
     */
    constructor(id: String, projectId: String, author: User?, contentText: String?, createdTimestamp: Long,
                contentType: String?, sizeInKb: Float): this() {
        this.id = id
        this.projectId = projectId
        this.author = author
        this.contentText = contentText
        this.createdTimestamp = createdTimestamp
        this.contentType = contentType
        this.sizeInKb = sizeInKb
        // A new posting starts as read and unedited, so compareTo orders it by creation time.
        this.isUnread = false
        this.lastModified = 0
    }

    companion object {
        const val TABLE_NAME = "project_posting"
        const val PROJECT_ID = "project_id"
        const val CREATOR_USER = "user"
        const val EDITOR_USER = "user_edited"
        const val CONTENT_TEXT = "text"
        const val CONTENT_ATTACHMENT = "attachment"
        const val CONTENT_LATITUDE = "lat"
        const val CONTENT_LONGITUDE = "lng"
        const val CONTENT_NAME = "name"
        const val CONTENT_PHONE = "phone"
        const val CREATED_TIME = "created_time"
        const val CONTENT_TYPE = "type"
        const val SIZE_IN_KB = "size_in_kb"
        const val UNREAD = "unread"
        const val LAST_MODIFIED = "last_modified"
        /**
         * TYPE_ strings are the entry kinds for contentType; TYPE_TEXT happens to share its value
         * with the CONTENT_TEXT column name.
         */
        const val TYPE_TEXT = "text"
        const val TYPE_IMAGE = "image"
        const val TYPE_VIDEO = "video"
        const val TYPE_DOCS = "doc"
        const val TYPE_LOC = "loc"
        const val TYPE_CONTACT = "contact"
    }
}
