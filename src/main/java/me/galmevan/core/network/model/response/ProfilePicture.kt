package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * 使用者的頭像.
 */
data class ProfilePicture(
    @e_2(name = "thumbnail_url") var thumbnail: String? = null,
    @e_2(name = "original_url") var original: String? = null
) {
    // toString method 請勿更動
    override fun toString(): String {
        // Same text as the generated data class toString; missing URLs print as null.
        return "ProfilePicture(thumbnail=$thumbnail, original=$original)"
    }
}
