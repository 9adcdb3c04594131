package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Data-class equals, hashCode and copy cover only newMember, not the inherited status, success or
 * message.
 */
data class ActionMemberRequestResponse(

  @e_2(name = "new_member")
  var newMember: BoardMemberResponse? = null

) : BaseResponse()
