/*
 * Moshi model of a cast, binding snake_case JSON keys to camelCase properties through @Json.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * subsCount is read separately from the nullable subscribers list; the lastModified default is the
 * epoch-millisecond time when the object is built.
 */
data class CastResponse(
        @Json(name = "id")
        var id: String = "",
        @Json(name = "name")
        var name: String = "",
        @Json(name = "desc")
        var desc: String = "",
        @Json(name = "plan")
        var plan: String = "free",
        @Json(name = "subscribers")
        var subscribers: List<UserResponse>?= null,
        @Json(name = "creator_user_id")
        var creatorUserId: String = "",
        @Json(name= "creator_name")
        var creatorUserName: String = "",
        @Json(name= "subscribers_count")
        var subsCount: Int = 0,
        @Json(name = "last_modified")
        var lastModified: Long = System.currentTimeMillis()
)
