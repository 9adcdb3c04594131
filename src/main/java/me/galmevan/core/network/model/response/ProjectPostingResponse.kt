/*
 * Describes one posting as Moshi decodes it, nesting an author, its last update and attachment
 * records, with snake_case JSON keys mapped through @Json.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json
import me.galmevan.core.database.model.ProjectPostingAttachment

/**
 * Location and contact share one name/phone/coordinates shape, while attachments decode straight
 * into the database model type; numeric fields left out of the JSON stay zero.
 */
data class ProjectPostingResponse(
    var author: UserResponse? = null,
    var id: String? = null,
    var type: String? = null,
    var text: String? = null,
    @Json(name = "created_time")
    var createdTime: Long = 0,
    @Json(name = "size_in_kb")
    var sizeInKb: Float = 0f,
    @Json(name = "last_update")
    var lastUpdate: ProjectPostingUpdaterResponse? = null,
    var attachments: List<ProjectPostingAttachment>? = null,
    var location: ProjectPostingCommonAttachmentResponse? = null,
    var contact: ProjectPostingCommonAttachmentResponse? = null,

    var uploadProgress: Double = 0.0
) {

    /**
     * Replaces the data class default so string fields print quoted inside braces, e.g. id='7',
     * with a null shown as null.
     */
    override fun toString(): String {
        return "ProjectPostingResponse{" +
                "author=" + author +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", text='" + text + '\'' +
                ", createdTime=" + createdTime +
                ", sizeInKb=" + sizeInKb +
                ", lastUpdate=" + lastUpdate +
                ", attachments=" + attachments +
                ", location=" + location +
                ", contact=" + contact +
                ", uploadProgress=" + uploadProgress +
                '}'
    }
}
