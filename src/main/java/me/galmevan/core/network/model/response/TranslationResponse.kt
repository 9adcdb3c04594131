package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * The data object of a translation reply; text is the translated text.
 */
data class TranslationResponse(
    @Json(name = "text") var text: String? = null
)
