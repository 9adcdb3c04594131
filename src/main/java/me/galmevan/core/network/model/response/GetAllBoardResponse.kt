/*
 * Pairs a board, read from JSON key "board", with its membership; either may be null.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class GetAllBoardResponse(
        @Json(name = "board")
        var boardResponse: BoardResponse? = null,
        var membership: BoardMembershipResponse? = null
)
