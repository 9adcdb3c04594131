/*
 * Stores a project row in the project table via ORMLite, with the column names kept as constants
 * that the annotations share. Equality and hash use only id, whereas compareTo reads lastModified
 * first and falls back to id. The deprecated secondary constructors fill in a fixed id and a
 * participant flag for projects built locally.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = Project.TABLE_NAME)
class Project @JvmOverloads constructor(

        @DatabaseField(id = true, columnName = "_id") var id: String = "",
        @DatabaseField(columnName = Project.TITLE) var title: String = "",
        @DatabaseField(columnName = Project.DESCRIPTION) var description: String = "",
        @DatabaseField(columnName = Project.CREATOR_ID) var creatorId: String? = "",
        @DatabaseField(columnName = Project.CREATOR_NAME) var creatorName: String? = "",
        @DatabaseField(columnName = Project.CREATED_TIME) var createdTimestamp: Long = 0,
        @DatabaseField(columnName = Project.LAST_MODIFIED) var lastModified: Long = 0,
        @DatabaseField(columnName = Project.MEMBER_COUNT) var memberCount: Int = 0,
        @DatabaseField(columnName = Project.IS_PARTICIPANT) var isParticipant: Boolean = false
) : Comparable<Project> {
    companion object {
        const val TABLE_NAME = "project"
        const val TITLE = "title"
        const val DESCRIPTION = "description"
        const val CREATOR_ID = "creator_id"
        const val CREATOR_NAME = "creator_name"
        const val CREATED_TIME = "created_time"
        const val MEMBER_COUNT = "member_count"
        const val PROJECT_SIZE = "project_size"
        const val BOARD_ID = "board_id"
        const val IS_PARTICIPANT = "is_participant"
        const val LAST_MODIFIED = "last_modified"
        const val UNREAD = "unread"
    }

    /**
     * These are declared in the body, so every constructor leaves them at their defaults. They
     * change only by assignment or when ORMLite loads a row.
     */
    @DatabaseField(columnName = Project.BOARD_ID) var boardId: String = ""
    @DatabaseField(columnName = Project.UNREAD) var isUnread: Boolean = false
    @DatabaseField(columnName = Project.PROJECT_SIZE) var projectSize: Long = 0

    /**
     * For a null or non-Project argument, the as? cast yields null, and comparing id to null
     * returns false.
     */
    override fun equals(other: Any?): Boolean = id == (other as? Project)?.id

    override fun hashCode(): Int = id.hashCode()

    /**
     * Orders by lastModified, then id; 0 only when both match.
     */
    override fun compareTo(other: Project): Int = compareValuesBy(this, other, { it.lastModified }, { it.id })

    /**
     * Sets id to "-", so every project built this way gets the same id. lastModified starts equal
     * to createdTimestamp, and isParticipant is true.
     */
    @Deprecated("")
    constructor(title: String, description: String, creatorId: String?, creatorName: String?, createdTimestamp: Long, memberCount: Int)
            : this(
            id = "-",
            title = title,
            description = description,
            creatorId = creatorId,
            creatorName = creatorName,
            createdTimestamp = createdTimestamp,
            lastModified = createdTimestamp,
            memberCount = memberCount,
            isParticipant = true
    )

    /**
     * Delegates with null creator fields and a timestamp of 0, which makes both createdTimestamp
     * and lastModified 0.
     */
    @Deprecated("")
    constructor(title: String, description: String, memberCount: Int) : this(title, description, null, null, 0, memberCount)
}
