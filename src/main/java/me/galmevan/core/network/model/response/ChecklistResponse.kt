/*
 * One checklist entry: id, optional text, and its is_checked state.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ChecklistResponse(
        var id: String = "",
        var text: String? = null,
        @Json(name = "is_checked")
        var isChecked: Boolean = false
)
