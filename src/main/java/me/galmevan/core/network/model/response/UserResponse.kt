package me.galmevan.core.network.model.response

import c.l.a.e_2

open class UserResponse @JvmOverloads constructor(
    @e_2(name = "user_id")
    var userID: String? = "",
    @e_2(name = "name")
    var userName: String? = "",
    @e_2(name = "title")
    var title: String? = null,
    @e_2(name = "companyResponse")
    var company: String? = null,
    @e_2(name = "email")
    var email: String? = "",
    @e_2(name = "summary")
    var summary: String? = null,
    @e_2(name = "profile_picture")
    var profilePicture: ProfilePicture? = null,
    @e_2(name = "is_verified")
    var isVerified: Boolean = false,
    @e_2(name = "role")
    var role: String? = null,
    @e_2(name = "is_blocked")
    var isBlocked: Boolean = false,
    @e_2(name = "self_destruct_chat_timer")
    var selfDestructTimer: Int = 0,
    @e_2(name = "last_modified")
    var lastModified: Long = 0L,
    @e_2(name = "created_time")
    var createdTime: Long = 0L
) {
    /**
     * Two instances are equal when their userIDs match, whatever their other fields.
     */
    override fun equals(other: Any?): Boolean {
        val o = other as? UserResponse
        // A null or non-UserResponse argument yields null here, so it matches only a null userID.
        return userID == o?.userID
    }
}
