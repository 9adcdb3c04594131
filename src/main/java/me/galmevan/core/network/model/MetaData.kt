/*
 * Holds paging and sorting details parsed by Moshi, with Json names mapping snake_case keys onto
 * the properties.
 */
package me.galmevan.core.network.model

import com.squareup.moshi.Json

/**
 * Every parameter has a default, so absent JSON fields keep these values.
 */
data class MetaData(
    @Json(name = "next_url") var nextUrl: String? = null,
    @Json(name = "prev_url") var prevUrl: String? = null,

    @Json(name = "max_id") var maxId: String? = null,
    @Json(name = "since_id") var sinceId: String? = null,

    var sort: String? = null,
    var page: Int = 0,
    var limit: Long = 0,
    var before: Long? = 0,
    @Json(name = "asc") var isAscending: Boolean = false,
    @Json(name = "my_project") var isMyProject: Boolean = false,
    @Json(name = "has_more") var hasMore: Boolean = false
)
