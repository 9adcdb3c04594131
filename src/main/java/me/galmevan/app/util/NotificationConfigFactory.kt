/*
 * Function object the upload library calls with a context and an upload ID; it delegates to
 * MessageUploader.createNotificationConfig.
 */
package me.galmevan.app.util

import android.content.Context
import net.gotev.uploadservice.data.UploadNotificationConfig

/**
 * Create notification configuration for Message uploads
 */
internal object NotificationConfigFactory : (Context, String) -> UploadNotificationConfig {

    override fun invoke(context: Context, uploadId: String): UploadNotificationConfig {
        return MessageUploader.createNotificationConfig(context, uploadId)
    }
}
