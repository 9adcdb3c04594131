package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Both parts default to null, so either one may be missing.
 */
data class GetAllBoardResponse(
        @e_2(name = "board")
        var boardResponse: BoardResponse? = null,
        var membership: BoardMembershipResponse? = null
)
