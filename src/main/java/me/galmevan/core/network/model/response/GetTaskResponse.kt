/*
 * Wraps a nullable task with the is_assigner and is_assignee flags; each defaults to false, and
 * they are independent, so both can be true.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class GetTaskResponse (
        var task: TaskResponse? = null,
        @Json(name = "is_assigner")
        var isAssigner: Boolean = false,
        @Json(name = "is_assignee")
        var isAssignee: Boolean = false
)
