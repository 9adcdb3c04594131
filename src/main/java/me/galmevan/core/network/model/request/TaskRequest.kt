/*
 * Collects a task's fields and the IDs of assignees, checklists and attachments to drop or update,
 * for Moshi to serialize into one request. Callers change the lists through the add and remove
 * helpers, and removeAssignee also records the removed ID in deletedAssigneeUserIDs.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

/**
 * Every list starts empty, whichever constructor is used.
 */
class TaskRequest(val id: String? = "") {

    var assignees: MutableList<String?> = ArrayList()
    var checklists: MutableList<String?> = ArrayList()

    @Json(name = "deleted_assignees_user_ids")
    var deletedAssigneeUserIDs: MutableList<String?> = ArrayList()

    @Json(name = "deleted_checklists_ids")
    var deletedChecklistIDs: MutableList<String?> = ArrayList()

    @Json(name = "updated_checklists_ids")
    var updatedChecklistIDs: MutableList<String?> = ArrayList()

    @Json(name = "updated_checklists_texts")
    var updatedChecklistTexts: MutableList<String?> = ArrayList()

    @Json(name = "deleted_attachments_ids")
    var deletedAttachmentIDs: MutableList<String?> = ArrayList()

    constructor() : this("")

    /**
     * The property initializers below run before this body, so these assignments stick; assignees
     * and checklists become the caller's own list objects, not copies, so later helper calls also
     * change the caller's lists.
     */
    constructor(
        title: String?, desc: String?, dueDate: Long, assignees: MutableList<String?>,
        checklists: MutableList<String?>, priority: Int, taskID: String?
    ) : this() {
        this.title = title
        this.desc = desc
        this.dueDate = dueDate
        this.assignees = assignees
        this.checklists = checklists
        this.priority = priority
        this.taskID = taskID

    }

    var title: String? = ""
    var desc: String? = ""

    @Json(name = "due_date")
    var dueDate: Long = 0

    // Unset or non-positive priorities read as 4
    var priority: Int = 0
        get() = if (field <= 0) {
            4
        } else {
            field
        }

    @Json(name = "is_completed")
    var status: String? = null


    /**
     * taskID and id carry no Json annotation, so Moshi writes them under their property names.
     */
    var taskID: String? = null

    /**
     * remove drops only the first matching entry and does nothing if it is absent, yet the ID is
     * recorded as deleted either way, so calling twice records it twice.
     */
    fun removeAssignee(assignee: String?) {
        assignees.remove(assignee)
        addDeletedAssigneeUserIDs(assignee)
    }

    fun addAssignee(assignee: String?) {
        assignees.add(assignee)
    }

    fun addDeletedAssigneeUserIDs(assigneeUserID: String?) {
        deletedAssigneeUserIDs.add(assigneeUserID)
    }

    fun removeDeletedAssigneeUserIDs(assigneeUserID: String?) {
        deletedAssigneeUserIDs.remove(assigneeUserID)
    }


    fun addDeletedAttachmentID(deletedAttachmentID: String?) {
        deletedAttachmentIDs.add(deletedAttachmentID)
    }

    fun addDeletedChecklistID(checklistID: String?) {
        deletedChecklistIDs.add(checklistID)
    }

    fun addUpdatedChecklistID(updatedChecklistID: String?) {
        updatedChecklistIDs.add(updatedChecklistID)
    }

    fun addUpdatedChecklistText(updatedChecklistText: String?) {
        updatedChecklistTexts.add(updatedChecklistText)
    }


}
