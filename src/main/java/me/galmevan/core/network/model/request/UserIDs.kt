/*
 * Open Moshi model holding one user ID list, serialized as user_ids.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

open class UserIDs {

    @Json(name = "user_ids")
    lateinit var userIDs: List<String>
}
