/*
 * Response adding an optional new_member board member to BaseResponse's fields.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ActionMemberRequestResponse(

  @Json(name = "new_member")
  var newMember: BoardMemberResponse? = null

) : BaseResponse()
