/*
 * Adds admin and member IDs and names and an invitation flag to the board fields inherited from
 * BoardResponse.
 */
package me.galmevan.core.network.model.response

data class BoardMembershipInfoResponse(var adminID: String? = null,
                                       var adminName: String? = null,
                                       var memberID: String? = null,
                                       var memberName: String? = null,
                                       var isByInvitation: Boolean = false) : BoardResponse()
