// Stand-in for Android Upload Service (not served by any registry here): only the members this app calls.
// A multipart/form-data upload of files, handed to UploadService (which sends it with OkHttp).
package net.gotev.uploadservice.protocols.multipart

import android.content.Context
import java.util.UUID
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.data.UploadNotificationConfig

class MultipartUploadRequest(context: Context, private val serverUrl: String) {

    private val context: Context = context.applicationContext ?: context
    private var uploadId: String = UUID.randomUUID().toString()
    private var method: String = "POST"
    private val files = ArrayList<Pair<String, String>>()
    private val headers = LinkedHashMap<String, String>()
    private var notificationConfig: ((context: Context, uploadId: String) -> UploadNotificationConfig)? = null
    private var autoDeleteFiles = false

    fun setUploadID(uploadID: String): MultipartUploadRequest {
        uploadId = uploadID
        return this
    }

    fun setMethod(method: String): MultipartUploadRequest {
        this.method = method.uppercase()
        return this
    }

    /** The file is read when the upload runs; a missing file ends the upload with onError. */
    fun addFileToUpload(filePath: String, parameterName: String): MultipartUploadRequest {
        files.add(filePath to parameterName)
        return this
    }

    fun setNotificationConfig(
        config: (context: Context, uploadId: String) -> UploadNotificationConfig
    ): MultipartUploadRequest {
        notificationConfig = config
        return this
    }

    fun setAutoDeleteFilesAfterSuccessfulUpload(autoDeleteFiles: Boolean): MultipartUploadRequest {
        this.autoDeleteFiles = autoDeleteFiles
        return this
    }

    fun setBearerAuth(bearerToken: String): MultipartUploadRequest {
        headers["Authorization"] = "Bearer $bearerToken"
        return this
    }

    /** Returns the upload ID. */
    fun startUpload(): String {
        // Here startUpload throws when no config was set; the library falls back to the default
        // notification config factory in UploadServiceConfig.
        val config = notificationConfig
            ?: throw IllegalStateException("setNotificationConfig must be called before startUpload")
        val task = UploadService.Task(
            uploadId, serverUrl, method, ArrayList(files), LinkedHashMap(headers),
            config(context, uploadId), autoDeleteFiles
        )
        return UploadService.enqueue(context, task)
    }
}
