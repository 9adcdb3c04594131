/*
 * Describes one stored file as an ORMLite row in the storage_file table and as a Parcelable that
 * can be passed between Android components. The primary constructor's eleven parameters are the
 * persisted columns. writeToParcel writes exactly those values in that order, so CREATOR can read
 * them back positionally into the same constructor. The secondary constructors start from all
 * defaults and then overwrite a few fields, either wrapping local File objects or setting an id
 * with basic metadata. Equality and hashing rest on id alone.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.File

@DatabaseTable(tableName = StorageFile.TABLE_NAME)
class StorageFile(
    id: String? = "",
    name: String? = null,
    extension: String? = null,
    type: String? = null,
    mimeType: String? = null,
    fileStatus: Int = 0,
    localPath: String? = null,
    size: Double = 0.toDouble(),
    originalURL: String? = "",
    thumbnailURL: String? = "",
    createdTime: Long = 0
) : Parcelable {

    @DatabaseField(id = true, columnName = "_id")
    var id: String? = id
    @DatabaseField var name: String? = name
    @DatabaseField var extension: String? = extension
    @DatabaseField var type: String? = type
    @DatabaseField(columnName = MIME_TYPE) var mimeType: String? = mimeType
    /**
     * Holds one of the STATUS_* values; the default 0 equals STATUS_COMPLETED_UPLOAD, so a freshly
     * built object reads as completed until this is set.
     */
    @DatabaseField(columnName = FILE_UPLOAD_DOWNLOAD_STATUS) var fileStatus: Int = fileStatus
    @DatabaseField(columnName = LOCAL_PATH) var localPath: String? = localPath
    @DatabaseField var size: Double = size
    @DatabaseField(columnName = ORIGINAL_URL) var originalURL: String? = originalURL
    @DatabaseField(columnName = THUMBNAIL_URL) var thumbnailURL: String? = thumbnailURL
    @DatabaseField(columnName = CREATED_TIME) var createdTime: Long = createdTime

    var uploadProgress: Int = 0

    var localStorageFile: File? = null
    var localStorageFileThumbnail: File? = null

    /**
     * Wraps a local file that has no id or metadata yet; every persisted field keeps its default.
     */
    constructor(localStorageFile: File) : this() {
        this.localStorageFile = localStorageFile
    }

    constructor(localStorageFile: File, localStorageFileThumbnail: File) : this() {
        this.localStorageFile = localStorageFile
        this.localStorageFileThumbnail = localStorageFileThumbnail
    }

    constructor(id: String?): this() {
        this.id = id
    }

    constructor(id: String?, name: String?, localPath: String?, size: Double, extension: String?): this() {
        this.id = id
        this.name = name
        this.localPath = localPath
        this.size = size
        this.extension = extension
    }

    override fun equals(other: Any?): Boolean {
        return id == (other as StorageFile).id
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, matching equals, where two null ids compare equal.
        return id?.hashCode() ?: 0
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in CREATOR, which feeds the primary constructor
     * positionally; changing one side without the other shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(extension)
        dest.writeString(type)
        dest.writeString(mimeType)
        dest.writeInt(fileStatus)
        dest.writeString(localPath)
        dest.writeDouble(size)
        dest.writeString(originalURL)
        dest.writeString(thumbnailURL)
        dest.writeLong(createdTime)
    }

    companion object {

        const val TABLE_NAME = "storage_file"
        const val ORIGINAL_URL = "original_url"
        const val THUMBNAIL_URL = "thumbnail_url"
        const val SIZE = "size"
        const val CREATED_TIME = "created_time"
        const val NAME = "name"
        const val TYPE = "type"
        const val MIME_TYPE = "mime_type"
        const val EXTENSION = "extension"
        const val LOCAL_PATH = "local_path"
        const val FILE_UPLOAD_DOWNLOAD_STATUS = "file_status"

        const val STATUS_UPLOADING = 2
        const val STATUS_COMPLETED_UPLOAD = 0
        const val STATUS_CANCELLED_UPLOAD = 1

        @JvmField
        val CREATOR: Parcelable.Creator<StorageFile> = object : Parcelable.Creator<StorageFile> {
            override fun createFromParcel(source: Parcel): StorageFile = StorageFile(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readString(),
                    source.readDouble(),
                    source.readString(),
                    source.readString(),
                    source.readLong())

            override fun newArray(size: Int): Array<StorageFile?> = arrayOfNulls(size)
        }
    }
}
