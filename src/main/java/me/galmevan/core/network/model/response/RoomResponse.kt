/*
 * Maps a room from JSON, renaming room_id, muc_jid and self_destruct_chat_timer onto Kotlin
 * properties. The timer is an Int that defaults to 0.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class RoomResponse(@param:Json(name = "room_id") var idRoom: String? = null,
                        @param:Json(name = "muc_jid") var idMUC: String? = null,
                        @param:Json(name = "self_destruct_chat_timer") var selfDestroyTimer: Int = 0,
                        var name: String? = null,
                        var membersCount: Int = 0,
                        var members: MemberResponse? = null)
