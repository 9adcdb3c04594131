/*
 * Represents a task both as an ORMLite row in the task table and as a Parcelable. Scalar columns
 * live directly on the row, and the assigner is a foreign User. The assignee, checklist and
 * attachment lists are plain in-memory fields that neither ORMLite nor the parcel carries, and
 * their sizes are kept separately in the count columns. writeToParcel emits the primary
 * constructor's fifteen arguments in order, nesting the assigner's own parcel data, and CREATOR
 * reads them back in that same order. Equality and hashing use id only.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = Task.TABLE_NAME)
class Task(
    id: String? = "",
    title: String? = "",
    description: String? = null,
    assignerUser: User = User(),
    assigneeCount: Int = 0,
    dueDate: Long = 0,
    status: Int = 0,
    isAssigner: Boolean = false,
    isAssignee: Boolean = false,
    priority: Int = 0,
    checkListCount: Int = 0,
    checkedCheckListCount: Int = 0,
    attachmentCount: Int = 0,
    createdTimestamp: Long = 0,
    lastModified: Long = 0
) : Comparable<Task>, Parcelable {

    @DatabaseField(id = true, columnName = "_id")
    var id: String? = id
    @DatabaseField(columnName = TITLE) var title: String? = title
    @DatabaseField(columnName = DESCRIPTION) var description: String? = description
    /**
     * Non-null and defaulted to a new empty User; ORMLite stores its id and, with
     * foreignAutoRefresh, reloads the full User whenever a Task is read.
     */
    @DatabaseField(columnName = ASSIGNER, foreign = true, foreignAutoRefresh = true)
    var assignerUser: User = assignerUser
    var assignees: List<User>? = null
    @DatabaseField(columnName = ASSIGNEE_COUNT) var assigneeCount: Int = assigneeCount
    @DatabaseField(columnName = DUE_DATE) var dueDate: Long = dueDate // Deadline
    @DatabaseField(columnName = STATUS) var status: Int = status // 0 for Pending, 1 for Done i.e. COMPLETED
    @DatabaseField(columnName = IS_ASSIGNER) var isAssigner: Boolean = isAssigner
    @DatabaseField(columnName = IS_ASSIGNEE) var isAssignee: Boolean = isAssignee
    /**
     * Expected to be HIGH_PRIORITY (1), MEDIUM_PRIORITY (2) or LOW_PRIORITY (3); the default 0 is
     * none of these.
     */
    @DatabaseField(columnName = PRIORITY) var priority: Int = priority
    @DatabaseField(columnName = CHECKLIST_COUNT) var checkListCount: Int = checkListCount
    @DatabaseField(columnName = CHECKED_CHECKLIST_COUNT) var checkedCheckListCount: Int = checkedCheckListCount
    @DatabaseField(columnName = ATTACHMENT_COUNT) var attachmentCount: Int = attachmentCount
    var checklists: List<TaskChecklist>? = null
    var attachments: List<TaskAttachment>? = null
    @DatabaseField(columnName = CREATED_TIME) var createdTimestamp: Long = createdTimestamp
    @DatabaseField(columnName = LAST_MODIFIED) var lastModified: Long = lastModified

    constructor(id: String?) : this() {
        this.id = id
    }

    constructor(id: String?, status: Int) : this() {
        this.id = id
        this.status = status
    }

    /**
     * Sets everything except priority and the three count columns, which stay 0.
     */
    constructor(
        id: String?,
        title: String?,
        description: String?,
        assignerUser: User,
        assigneeCount: Int,
        dueDate: Long,
        status: Int,
        isAssigner: Boolean,
        isAssignee: Boolean,
        createdTimestamp: Long,
        lastModified: Long
    ) : this() {
        this.id = id
        this.title = title
        this.description = description
        this.assignerUser = assignerUser
        this.assigneeCount = assigneeCount
        this.dueDate = dueDate
        this.status = status
        this.isAssigner = isAssigner
        this.isAssignee = isAssignee
        this.createdTimestamp = createdTimestamp
        this.lastModified = lastModified
    }

    /**
     * Counts the loaded checklist entries whose status is 1; for example, 2 checked out of 3 gives
     * 2. It throws if checklists was never set, and it reflects the in-memory list rather than the
     * stored checkedCheckListCount column.
     */
    fun checkedChecklistsCount() = checklists!!.count { it.status == 1 }

    override fun equals(other: Any?): Boolean {
        return other is Task && id == other.id
    }

    /**
     * A null id hashes to 0 through Kotlin's nullable hashCode, which fits equals treating two
     * null ids as equal.
     */
    override fun hashCode(): Int = id.hashCode()

    override fun compareTo(other: Task): Int {
        return if (other.lastModified == this.lastModified && other.id == this.id) 0 else 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        // The assigner is written inline by its own writeToParcel, so
        // User.CREATOR.createFromParcel must consume exactly what it writes before assigneeCount
        // can be read.
        assignerUser.writeToParcel(dest, 0)
        dest.writeInt(assigneeCount)
        dest.writeLong(dueDate)
        dest.writeInt(status)
        // Flags travel as 1 or 0 and CREATOR turns them back into booleans with != 0.
        dest.writeInt((if (isAssigner) 1 else 0))
        dest.writeInt((if (isAssignee) 1 else 0))
        dest.writeInt(priority)
        dest.writeInt(checkListCount)
        dest.writeInt(checkedCheckListCount)
        dest.writeInt(attachmentCount)
        dest.writeLong(createdTimestamp)
        dest.writeLong(lastModified)
    }

    companion object {
        const val TABLE_NAME = "task"

        const val TITLE = "title"
        const val DESCRIPTION = "description"
        const val ASSIGNER = "assigner"
        const val ASSIGNEE_COUNT = "assignee_count"
        const val DUE_DATE = "due_date"
        const val STATUS = "status"
        const val STATUS_ACTIVE = 0
        const val STATUS_COMPLETED = 1
        const val IS_ASSIGNER = "is_assigner"
        const val IS_ASSIGNEE = "is_assignee"
        const val HIGH_PRIORITY = 1
        const val MEDIUM_PRIORITY = 2
        const val LOW_PRIORITY = 3
        const val PRIORITY = "priority"
        const val CHECKLIST_COUNT = "checklist_count"
        const val CHECKED_CHECKLIST_COUNT = "checked_checklist_count"
        const val ATTACHMENT_COUNT = "attachment_count"
        const val CREATED_TIME = "created_time"
        const val LAST_MODIFIED = "last_modified"

        @JvmField
        val CREATOR: Parcelable.Creator<Task> = object : Parcelable.Creator<Task> {
            override fun createFromParcel(source: Parcel): Task = Task(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    User.CREATOR.createFromParcel(source),
                    source.readInt(),
                    source.readLong(),
                    source.readInt(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readLong(),
                    source.readLong()
            )

            override fun newArray(size: Int): Array<Task?> = arrayOfNulls(size)
        }
    }
}
