/*
 * Serializable record of media queued for upload, split into image and video cases that pass path,
 * caption, size and thumbnail bytes to the sealed parent.
 */
package me.galmevan.core.database.model

import java.io.Serializable

sealed class UploadMediaMessage(
    val _savedPath: String?,
    val _caption: String?,
    val _fileSize: Long,
    val _thumbByte: ByteArray?
) : Serializable {

    data class ImageMediaMessage(
        val savedPath: String?,
        val caption: String?,
        val fileSize: Long,
        val thumbByte: ByteArray?,
        val dimension: String?
    ) : UploadMediaMessage(savedPath, caption, fileSize, thumbByte), Serializable

    /**
     * Videos carry a path to a separate thumbnail file in place of a dimension string.
     */
    data class VideoMediaMessage(
        val savedPath: String?,
        val caption: String?,
        val fileSize: Long,
        val thumbByte: ByteArray?,
        val thumbFilePath: String?
    ) : UploadMediaMessage(savedPath, caption, fileSize, thumbByte), Serializable

}
