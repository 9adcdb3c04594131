/*
 * Holds a media url and its thumbnail url, read from thumb_url.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class MediaAttachmentResponse(
    val url: String?,
    @Json(name = "thumb_url") val thumbUrl: String?
) : BaseResponse()
