/*
 * Holds one file's metadata as decoded by Moshi, where @Json maps snake_case keys such as
 * original_url and created_time onto the camelCase properties.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class FileResponse(
    var id: String ?= "",
    var type: String ?= null,
    var mimetype: String ?= null,
    var size: Double = 0.0,
    @Json(name = "original_name")
    var originalName: String ?= null,
    var extension: String ?= null,
    @Json(name = "original_url")
    var originalURL: String ?= null,
    @Json(name = "thumbnail_url")
    var thumbnailURL: String ?= null,
    @Json(name = "created_time")
    var createdTime: Long = 0L
) : BaseResponse() {
    /**
     * Builds the text field by field in place of the data class default; a null string field still
     * appears quoted, as type='null'.
     */
    override fun toString(): String = "FileResponse{" +
            "id='" + id + '\'' +
            ", type='" + type + '\'' +
            ", mimetype='" + mimetype + '\'' +
            ", size=" + size +
            ", originalName='" + originalName + '\'' +
            ", extension='" + extension + '\'' +
            ", originalURL='" + originalURL + '\'' +
            ", thumbnailURL='" + thumbnailURL + '\'' +
            ", createdTime=" + createdTime +
            '}'
}
