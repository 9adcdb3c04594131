/*
 * Wraps one project member's user data, which may be null.
 */
package me.galmevan.core.network.model.response

/**
 * 專案成員 Response
 */
data class ProjectMemberResponse(
    var user: UserResponse? = null
) {
    override fun toString(): String {
        return "ProjectMemberResponse(user=$user)"
    }
}
