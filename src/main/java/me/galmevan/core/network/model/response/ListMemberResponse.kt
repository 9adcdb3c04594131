/*
 * Holds a page of items read from the new_members key, plus MetaData.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json
import me.galmevan.core.network.model.MetaData

/**
 * This is a plain class, so equals compares identity.
 */
class ListMemberResponse<T>(
    @Json(name = "new_members") var listData: List<T>? = null,
    var metaData: MetaData? = null

)
