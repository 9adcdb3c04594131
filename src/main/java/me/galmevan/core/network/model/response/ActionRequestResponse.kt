/*
 * Response adding one nullable friend, a TeamMemberResponse, to BaseResponse.
 */
package me.galmevan.core.network.model.response

data class ActionRequestResponse(var friend: TeamMemberResponse? = null) : BaseResponse()
