package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * membersCount is stored separately and need not match members. The timer defaults to 0.
 */
data class RoomResponse(@param:e_2(name = "room_id") var idRoom: String? = null,
                        @param:e_2(name = "muc_jid") var idMUC: String? = null,
                        @param:e_2(name = "self_destruct_chat_timer") var selfDestroyTimer: Int = 0,
                        var name: String? = null,
                        var membersCount: Int = 0,
                        var members: MemberResponse? = null)
