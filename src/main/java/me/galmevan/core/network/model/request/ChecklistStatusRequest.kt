/*
 * Carries a checklist item's status as a String, serialized by Moshi under the key is_checked,
 * defaulting to empty.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

data class ChecklistStatusRequest(@Json(name = "is_checked")
                       var isStatus: String? = "") {

}
