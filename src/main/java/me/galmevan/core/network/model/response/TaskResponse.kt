/*
 * Holds one task as Moshi reads it from JSON. The task's own fields, counts and timestamps sit
 * beside optional nested lists of assignees, checklists and attachments, plus an optional
 * assigner.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * Unannotated properties such as boardID and actionUserName read keys spelled exactly like their
 * names. Constructor defaults give id and title an empty string but other strings and lists null,
 * and numbers and flags zero or false.
 */
data class TaskResponse(
    var id: String? = "",
    var title: String? = "",
    var desc: String? = null,
    var priority: Int = 0,
    @Json(name = "due_date") var dueDate: Long = 0,
    @Json(name = "is_completed") var isCompleted: Boolean = false,
    @Json(name = "assignees_count") var assigneesCount: Int = 0,
    @Json(name = "assigner_user_id") var assignerUserID: String? = null,
    @Json(name = "assigner_name") var assignerName: String? = null,
    @Json(name = "created_time") var createdTime: Long = 0,
    @Json(name = "last_modified") var lastModified: Long = 0,
    @Json(name = "attachments_size") var attachmentSize: Double = 0.0,
    @Json(name = "attachments_count") var attachmentCount: Int = 0,
    @Json(name = "checklists_count") var checklistsCount: Int = 0,
    @Json(name = "checklists_checked_count") var checkedChecklistsCount: Int = 0,

    var assigner: UserResponse? = null,
    var assignees: List<UserResponse>? = null,
    var checklists: List<ChecklistResponse>? = null,
    var attachments: List<FileResponse>? = null,

    var boardID: String? = null,
    var boardName: String? = null,
    var actionUserID: String? = null,
    var actionUserName: String? = null
)
