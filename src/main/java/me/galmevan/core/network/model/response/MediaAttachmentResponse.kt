package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Neither field has a default, so both must be passed, though each may be null.
 */
data class MediaAttachmentResponse(
    val url: String?,
    @e_2(name = "thumb_url") val thumbUrl: String?
) : BaseResponse()
