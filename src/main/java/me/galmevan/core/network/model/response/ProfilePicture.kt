/*
 * Holds a user's profile picture links, which Moshi reads from the thumbnail_url and original_url
 * JSON keys.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * 使用者的頭像.
 */
data class ProfilePicture(
    @Json(name = "thumbnail_url") var thumbnail: String? = null,
    @Json(name = "original_url") var original: String? = null
) {
    // toString method 請勿更動
    override fun toString(): String {
        return "ProfilePicture(thumbnail=$thumbnail, original=$original)"
    }
}
