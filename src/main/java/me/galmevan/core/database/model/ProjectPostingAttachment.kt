/*
 * Maps a file attached to a posting to the project_posting_attachment table. The fields marked
 * @Json also carry Moshi JSON keys. getOriginalUrl returns localPath when it is non-empty and the
 * stored originalUrl otherwise. Three secondary constructors build a local file with a cache path,
 * a local file with name and extension, or a remote attachment with id and URLs. cachePath has no
 * column and is kept only in memory.
 */
package me.galmevan.core.database.model

import android.text.TextUtils
import com.squareup.moshi.Json
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = ProjectPostingAttachment.TABLE_NAME)
class ProjectPostingAttachment() {

    @DatabaseField(columnName = "_id", id = true)
    var id = ""
        /**
         * Only code in the same module can change the id.
         */
        internal set

    @DatabaseField(columnName = POSTING_ID)
    var postId = ""

    /**
     * Only fields tagged Json have a JSON key here; id, postId, localPath, type and cachePath
     * have none.
     */
    @Json(name = ORIGINAL_URL)
    @DatabaseField(columnName = ORIGINAL_URL)
    internal var originalUrl = ""

    // prefers the local file when one is set
    fun getOriginalUrl() = if (TextUtils.isEmpty(localPath)) originalUrl else localPath

    /**
     * Writes only the remote URL; while localPath is non-empty, getOriginalUrl keeps returning the
     * path, e.g. localPath "/a.jpg" still wins after setOriginalUrl("u").
     */
    fun setOriginalUrl(originalUrl: String) {
        this.originalUrl = originalUrl
    }

    @Json(name = THUMBNAIL_URL)
    @DatabaseField(columnName = THUMBNAIL_URL)
    var thumbnailUrl = ""

    /**
     * Empty means no local copy; TextUtils.isEmpty in getOriginalUrl treats it as unset.
     */
    @DatabaseField(columnName = LOCAL_PATH)
    var localPath = ""

    @Json(name = NAME)
    @DatabaseField(columnName = NAME)
    var name = ""

    @Json(name = EXTENSION)
    @DatabaseField(columnName = EXTENSION)
    var extension = ""

    @DatabaseField(columnName = TYPE)
    var type = ""

    var cachePath = ""

    override fun equals(other: Any?): Boolean {
        // Only id counts, so attachments built by the first two constructors, which all keep an
        // empty id, are equal to each other.
        return id == (other as ProjectPostingAttachment).id
    }

    /**
     * id and originalUrl stay empty, so getOriginalUrl returns localPath.
     */
    constructor(type: String, localPath: String, cachePath: String): this() {
        this.localPath = localPath
        this.type = type
        this.cachePath = cachePath
    }

    constructor(type: String, localPath: String, name: String, extension: String): this() {
        this.localPath = localPath
        this.type = type
        this.name = name
        this.extension = extension
    }

    /**
     * The only constructor that sets id and the remote URLs; localPath stays empty, so
     * getOriginalUrl returns originalUrl.
     */
    constructor(id: String, originalUrl: String, thumbnailUrl: String, name: String, extension: String): this() {
        this.id = id
        this.originalUrl = originalUrl
        this.thumbnailUrl = thumbnailUrl
        this.name = name
        this.extension = extension
    }

    override fun toString(): String {
        return "ProjectPostingAttachment{" +
                "id='" + id + '\''.toString() +
                ", postId='" + postId + '\''.toString() +
                ", originalUrl='" + originalUrl + '\''.toString() +
                ", thumbnailUrl='" + thumbnailUrl + '\''.toString() +
                ", localPath='" + localPath + '\''.toString() +
                ", name='" + name + '\''.toString() +
                ", extension='" + extension + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", cachePath='" + cachePath + '\''.toString() +
                '}'.toString()
    }

    companion object {
        const val TABLE_NAME = "project_posting_attachment"
        const val POSTING_ID = "post_id"
        const val ORIGINAL_URL = "original_url"
        const val THUMBNAIL_URL = "thumbnail_url"
        const val LOCAL_PATH = "local_path"
        const val NAME = "name"
        const val EXTENSION = "ext"
        const val TYPE = "type"
    }
}
