/*
 * Models a board mapped from JSON by Moshi, with nested picture, default room and invitation
 * objects; it is open so that BoardMembershipInfoResponse inherits every field.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * As a plain class, not a data class, it gets no generated equals or toString; strings default to
 * empty except plan (free) and senders (all), and maxMembers defaults to 0.
 */
open class BoardResponse( @Json(name = "immutable_id") var boardID: String? = "",
                         @Json(name = "name") var boardName: String? = "",
                         @Json(name = "desc") var description: String? = "",
                         @Json(name = "plan") var plan: String? = "free",
                         @Json(name = "senders") var senders: String? = "all",
                         @Json(name = "creator_name") var creatorName: String? = "",
                         @Json(name = "display_picture") var profilePicture: ProfilePicture? = null,
                         @Json(name = "max_members") var maxMembers: Int = 0,
                         @Json(name = "default_room") var roomResponse: RoomResponse? = null,
                         @Json(name = "invitations") var invitationResponse: InvitationResponse? = null )
