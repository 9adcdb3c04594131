/*
 * Holds one project parsed from JSON with Moshi, where @Json on the constructor parameters maps
 * snake_case keys onto camelCase properties. Every property is mutable, and each defaults to null
 * or 0.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ProjectResponse(var id: String? = null,
                           var name: String? = null,
                           var desc: String? = null,
                           @param:Json(name = "creator_user_id") var creatorID: String? = null,
                           @param:Json(name = "creator_name") var creatorName: String? = null,
                           @param:Json(name = "created_time") var createdTime: Long = 0,
                           @param:Json(name = "last_modified") var lastModified: Long = 0,
                           @param:Json(name = "participants_count") var participantsCount: Int = 0,
                           var boardID: String? = null,
                           var boardName: String? = null,
                           var adminID: String? = null,
                           var adminName: String? = null)
