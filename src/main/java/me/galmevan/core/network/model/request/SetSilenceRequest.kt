/*
 * Extends UserIDs with a silenced flag, false by default, serialized under the key silenced.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

class SetSilenceRequest: UserIDs() {

    @Json(name = "silenced")
    var isSilent: Boolean = false
}
