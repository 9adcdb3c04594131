/*
 * Watches each upload task and redraws its notification. Start and progress call notify with the
 * progress config as an ongoing bar. Success and error first hand the result to UploadStatusJob
 * and then call notify as finished states. A successful upload also replaces the stored cloud-file
 * row through storedFile. Every call rebuilds the notification from nothing under the task's
 * notification id, so each one replaces the one before.
 */
package me.galmevan.app.service

import android.media.RingtoneManager
import app.chat.job.UploadStatusJob
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.SharedPrefsStore
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.network.model.response.FileResponse
import me.galmevan.core.util.UserSessionManager
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.exceptions.UserCancelledUploadException
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.task.UploadTaskObserver

/**
 * Shows the notification of each upload the upload service runs, from the per-upload
 * configuration built by NotificationConfigFactory: progress while it runs, then the success,
 * error or cancelled state. A state with autoClear set removes the notification instead.
 */
class UploadNotificationHandler(private val service: UploadService) : UploadTaskObserver {

    private val notificationManager = NotificationManagerCompat.from(service)

    override fun onStart(info: UploadInfo, notificationId: Int, notificationConfig: UploadNotificationConfig) {
        // Start and progress draw the same way and differ only in the byte counts in info.
        notify(notificationId, notificationConfig, notificationConfig.progress, info, true, false)
    }

    override fun onProgress(info: UploadInfo, notificationId: Int, notificationConfig: UploadNotificationConfig) {
        notify(notificationId, notificationConfig, notificationConfig.progress, info, true, false)
    }

    override fun onSuccess(
        info: UploadInfo,
        notificationId: Int,
        notificationConfig: UploadNotificationConfig,
        response: ServerResponse
    ) {
        // The upload's result goes to the stored message (UploadStatusJob), which then sends it.
        UploadStatusJob.scheduleStatusUpdate(UploadStatusJob.STATUS_COMPLETE, info.uploadId, String(response.body))
        // Runs on every success, but changes data only when the upload id matches a stored
        // cloud-file row.
        storedFile(info.uploadId, String(response.body))
        notify(notificationId, notificationConfig, notificationConfig.success, info, false, true)
    }

    override fun onError(
        info: UploadInfo,
        notificationId: Int,
        notificationConfig: UploadNotificationConfig,
        exception: Throwable
    ) {
        // A user cancel shows the cancelled state and any other failure shows the error state.
        // Both report STATUS_FAILED for the message.
        val statusConfig = if (exception is UserCancelledUploadException) {
            notificationConfig.cancelled
        } else {
            notificationConfig.error
        }
        UploadStatusJob.scheduleStatusUpdate(UploadStatusJob.STATUS_FAILED, info.uploadId)
        notify(notificationId, notificationConfig, statusConfig, info, false, true)
    }

    override fun onCompleted(info: UploadInfo, notificationId: Int, notificationConfig: UploadNotificationConfig) {
        // The final state is already shown (or cleared) by onSuccess / onError.
    }

    /**
     * A cloud-files upload runs under the id of the row StorageFilesListActivity saved for it
     * (status 1, failed, until it succeeds): the server's file replaces that row.
     */
    private fun storedFile(uploadId: String, body: String) {
        // A new session and database helper are built on every call from the service context, and
        // the database opened is the one scoped to the stored USER_ID.
        val session = UserSessionManager(service, SharedPrefsStore(service))
        val files = DatabaseHelperImpl.create(service, session.getScopedString("USER_ID")).storageFileDao
        if (files.idExists(uploadId)) {
            // The row is deleted before parsing, so a body that yields no FileResponse leaves no
            // row for this upload.
            files.deleteById(uploadId)
            // The parsed file is mapped and saved in place of the deleted row.
            Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(FileResponse::class.java).fromJson(body)
                ?.let { files.createOrUpdate(ModelMapper.mapStorageFile(it)) }
        }
    }

    private fun notify(
        notificationId: Int,
        config: UploadNotificationConfig,
        statusConfig: UploadNotificationStatusConfig,
        info: UploadInfo,
        ongoing: Boolean,
        finished: Boolean
    ) {
        // Only final states honour autoClear, so a progress config with autoClear still shows its
        // bar.
        if (finished && statusConfig.autoClear) {
            notificationManager.cancel(notificationId)
            return
        }

        // The builder is rebuilt from nothing each time, so actions or progress from an earlier
        // state do not carry over.
        val builder = NotificationCompat.Builder(service, config.notificationChannelId)
            .setContentTitle(statusConfig.title)
            .setContentText(statusConfig.message)
            .setSmallIcon(statusConfig.iconResourceID)
            .setLargeIcon(statusConfig.largeIcon)
            .setContentIntent(statusConfig.clickIntent)
            .setAutoCancel(statusConfig.clearOnAction)
            .setOngoing(ongoing)
            .setOnlyAlertOnce(ongoing)

        // Zero means no colour resource, so the default colour stays.
        if (statusConfig.iconColorResourceID != 0) {
            builder.color = androidx.core.content.ContextCompat.getColor(service, statusConfig.iconColorResourceID)
        }

        if (ongoing) {
            // Before the size is known the bar is indeterminate.
            val total = info.totalBytes
            // The percentage is computed in Long before the Int cast, so 512 of 2048 bytes gives
            // 25. A total of zero or less never reaches the division.
            if (total > 0) {
                builder.setProgress(100, (info.uploadedBytes * 100 / total).toInt(), false)
            } else {
                builder.setProgress(100, 0, true)
            }
        } else {
            // A maximum of 0 removes the bar from a finished notification.
            builder.setProgress(0, 0, false)
            // The ringtone is set only on final states and only when the config enables it. On API
            // 26 and up the channel's sound applies instead.
            if (config.isRingToneEnabled) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            }
        }

        // The actions come from the state's config, so each state shows only its own buttons.
        for (action in statusConfig.actions) {
            builder.addAction(action.icon, action.title, action.intent)
        }

        // Uses the same id as the earlier calls, so this replaces the task's previous
        // notification.
        notificationManager.notify(notificationId, builder.build())
    }
}
