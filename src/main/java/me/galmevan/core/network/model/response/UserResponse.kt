/*
 * Holds a user record parsed by Moshi, mapping snake_case keys onto fields with empty-string,
 * null, false or zero defaults. Identity rests only on userID: equals and hashCode ignore every
 * other field, so two copies with different names or timestamps act as the same entry in sets or
 * maps.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

open class UserResponse @JvmOverloads constructor(
    @Json(name = "user_id")
    var userID: String? = "",
    @Json(name = "name")
    var userName: String? = "",
    @Json(name = "title")
    var title: String? = null,
    @Json(name = "companyResponse")
    var company: String? = null,
    @Json(name = "email")
    var email: String? = "",
    @Json(name = "summary")
    var summary: String? = null,
    @Json(name = "profile_picture")
    var profilePicture: ProfilePicture? = null,
    @Json(name = "is_verified")
    var isVerified: Boolean = false,
    @Json(name = "role")
    var role: String? = null,
    @Json(name = "is_blocked")
    var isBlocked: Boolean = false,
    @Json(name = "self_destruct_chat_timer")
    var selfDestructTimer: Int = 0,
    @Json(name = "last_modified")
    var lastModified: Long = 0L,
    @Json(name = "created_time")
    var createdTime: Long = 0L
) {
    /**
     * The safe cast turns any other type into null before the userID comparison.
     */
    override fun equals(other: Any?): Boolean {
        val o = other as? UserResponse
        return userID == o?.userID
    }

    /**
     * Matches equals by hashing only userID; a null userID hashes to 0.
     */
    override fun hashCode(): Int = userID?.hashCode() ?: 0
}
