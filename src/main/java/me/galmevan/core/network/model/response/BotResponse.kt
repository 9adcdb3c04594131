/*
 * Holds a bot's id, name and optional description; only description has a default.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class BotResponse(
        @Json(name = "bot_id") var botID: String?,
        @Json(name = "name") var name: String?,
        var description: String? = null)
