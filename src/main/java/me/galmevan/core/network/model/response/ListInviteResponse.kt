/*
 * Holds a generic page of Parcelable items, read from the invitations key, with its MetaData.
 */
package me.galmevan.core.network.model.response

import android.os.Parcelable
import com.squareup.moshi.Json
import me.galmevan.core.network.model.MetaData

data class ListInviteResponse<T : Parcelable>(
    @Json(name = "invitations") var listData: List<T>? = null,
    var metaData: MetaData? = null

)
