package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * The two flags are independent, so both can be true at once.
 */
data class GetTaskResponse (
        var task: TaskResponse? = null,
        @e_2(name = "is_assigner")
        var isAssigner: Boolean = false,
        @e_2(name = "is_assignee")
        var isAssignee: Boolean = false
)
