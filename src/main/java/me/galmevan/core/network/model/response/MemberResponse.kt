/*
 * Holds a count and the board members read from the data key; count defaults to 0.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class MemberResponse(
   var count: Int = 0,
   @Json(name = "data") var listData: List<BoardMemberResponse>? = null,
)
