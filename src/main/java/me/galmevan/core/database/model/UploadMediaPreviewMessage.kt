/*
 * Items shown in the media preview before upload; each pairs a file path with caption text that
 * may hold mentions, and videos also carry a cache directory and a duplicate flag.
 */
package me.galmevan.core.database.model

import com.linkedin.android.spyglass.mentions.MentionsEditable

import java.io.File

sealed class UploadMediaPreviewMessage {
    data class ImageMediaPreviewMessage(
        val path: String?,
        var mentionsEditable: MentionsEditable?
    ) : UploadMediaPreviewMessage()

    data class VideoMediaPreviewMessage(
        val path: String?,
        var mentionsEditable: MentionsEditable?,
        var needDuplicate: Boolean,
        var cacheDir: File?
    ) : UploadMediaPreviewMessage()
}
