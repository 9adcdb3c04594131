package me.galmevan.core.database.model

import c.g.a.a.d.d_2

import java.io.File

sealed class UploadMediaPreviewMessage {
    data class ImageMediaPreviewMessage(
        val path: String?,
        var mentionsEditable: d_2?
    ) : UploadMediaPreviewMessage()

    /**
     * Only the video preview carries needDuplicate and cacheDir, and both may be reassigned after
     * creation.
     */
    data class VideoMediaPreviewMessage(
        val path: String?,
        var mentionsEditable: d_2?,
        var needDuplicate: Boolean,
        var cacheDir: File?
    ) : UploadMediaPreviewMessage()
}
