// Stand-in for Android Upload Service (not served by any registry here): only the members this app calls.
// The notification settings the app builds per upload, handed to the notification handler (observer),
// and the progress snapshot the observer receives.
package net.gotev.uploadservice.data

import android.app.PendingIntent
import android.graphics.Bitmap

data class UploadNotificationConfig(
    val notificationChannelId: String,
    val isRingToneEnabled: Boolean,
    val progress: UploadNotificationStatusConfig,
    val success: UploadNotificationStatusConfig,
    val error: UploadNotificationStatusConfig,
    val cancelled: UploadNotificationStatusConfig
)

data class UploadNotificationStatusConfig(
    val title: String,
    val message: String,
    val iconResourceID: Int,
    val iconColorResourceID: Int,
    val largeIcon: Bitmap?,
    val clearOnAction: Boolean,
    val autoClear: Boolean,
    val clickIntent: PendingIntent?,
    val actions: ArrayList<UploadNotificationAction>
)

data class UploadNotificationAction(
    val icon: Int,
    val title: CharSequence,
    val intent: PendingIntent
)

/**
 * The library's UploadInfo also holds the retry count and the files, and derives progressPercent,
 * elapsedTime and uploadRate; this stub has only these four fields.
 */
data class UploadInfo(
    val uploadId: String,
    val startTime: Long,
    val uploadedBytes: Long,
    val totalBytes: Long
)
