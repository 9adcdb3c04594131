package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Every field is nullable and defaults to null, so any may be absent.
 */
data class VoxNotifResponse(
    @e_2(name = "callid")
    var callID: String? = null,
    @e_2(name = "sessionid")
    var sessionID: String? = null,
    @e_2(name = "addr")
    var address: String? = null,
    @e_2(name = "display_name")
    var displayName: String? = null,
    @e_2(name = "userid")
    var userID: String? = null)
