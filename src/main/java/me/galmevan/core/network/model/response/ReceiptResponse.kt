/*
 * Maps one receipt entry from JSON, where user_id becomes userId. userId defaults to an empty
 * string, while name defaults to null.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ReceiptResponse(@param:Json(name = "user_id") var userId: String? = "",
                           var name: String? = null,
                           var timestamp: Long = 0)
