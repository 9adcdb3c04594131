/*
 * Carries a nullable list of phone numbers, serialized under the key phone_numbers.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

class FriendContactRequest(@Json(name = "phone_numbers") var phoneNumbers: List<String>?)
