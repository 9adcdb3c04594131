package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * count defaults to 0 and nothing ties it to listData's size, so the two can disagree.
 */
data class MemberResponse(
   var count: Int = 0,
   @e_2(name = "data") var listData: List<BoardMemberResponse>? = null,
)
