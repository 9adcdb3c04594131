package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * userId defaults to an empty string rather than null, unlike name.
 */
data class ReceiptResponse(@param:e_2(name = "user_id") var userId: String? = "",
                           var name: String? = null,
                           var timestamp: Long = 0)
