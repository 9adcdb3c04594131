package me.galmevan.core.network.model.request

import c.l.a.e_2

/**
 * Every field defaults to null when not passed.
 */
data class ConferenceRequest(var type: String? = null,
                             @e_2(name = "x_call_id")
                             var callID: String? = null,
                             var participants: List<String>? = null) {

}
