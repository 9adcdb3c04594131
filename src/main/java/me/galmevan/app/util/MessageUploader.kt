/*
 * Saves an outgoing message and then hands its media file to the upload service as a multipart
 * POST that carries a bearer token from the user session. uploadMessage either queues a
 * reply-quote save on the repository's executor or runs SaveMessageTask there and blocks until it
 * ends, rethrowing its SQLException before any upload starts. Each upload's ID is the one the
 * caller gives (the message id in uploadMessage), and stopUpload and the notification's cancel
 * action both use that ID to reach the upload. Notifications come from NotificationConfigFactory,
 * which calls back into createNotificationConfig for each upload.
 */
package me.galmevan.app.util

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.network.di.Config
import app.media.MediaStorage
import com.medupmessenger.R
import java.io.File
import java.sql.SQLException
import java.util.concurrent.CountDownLatch
import me.galmevan.core.util.log.Logger
import me.galmevan.app.di.module.ApplicationModule
import me.galmevan.app.ui.activity.MainActivity
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.UserSessionManager
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadNotificationAction
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest
import net.gotev.uploadservice.UploadService.Status

/**
 * Message Uploader
 * It saves the message and starts the upload of its media file
 * Its upload notification offers an action to cancel the upload
 */
@Suppress("unused", "NAME_SHADOWING", "UNUSED_PARAMETER")
object MessageUploader {

    private fun handleStatus(status: Status) {
    }

    /**
     * Saves the message and then starts its media upload. When replyToMemo is true, the save runs
     * synchronously, and if it fails the SQLException is thrown and nothing is uploaded.
     */
    @SuppressLint("SwitchIntDef")
    @Throws(SQLException::class)
    fun uploadMessage(
        context: Context,
        config: Config,
        userSession: UserSessionManager,
        repository: MessageRepository,
        thread: ConversationThread,
        message: Message,
        groupID: String,
        replyToMemo: Boolean
    ) {

        // One-slot holder that SaveMessageTask fills from the executor thread; the lambda needs a
        // writable slot that this method reads after the wait.
        val error = arrayOfNulls<SQLException>(1)
        if (!replyToMemo) {
            // save the message together with its reply quote
            repository.executor.execute(ReplyQuoteTask(message, repository, thread))

        } else {
            // save the message only
            val saved = CountDownLatch(1)
            // countDown sits in finally so that the waiting caller is released even if run throws.
            repository.executor.execute {
                try {
                    SaveMessageTask(repository, message, error).run()
                } finally {
                    saved.countDown()
                }
            }
            // Blocks the calling thread until the save task ends; the latch also makes the task's
            // write to error visible to this thread.
            saved.await()
        }
        // Only the save-only path can fill error. The reply-quote task is queued without waiting,
        // so on that path the upload can start before the message is stored.
        val saveError = error[0]
        if (saveError != null) {
            // a failed save stops the upload
            throw saveError
        }
        handleStatus(config.status)

        val errorMessage = when (message.messageType) {
            5 -> context.getString(R.string.word_image)
            6 -> context.getString(R.string.word_video)
            8 -> context.getString(R.string.word_document)
            else -> context.getString(R.string.word_document)
        }

        // No separator is added, so the server URL must end with '/' for the request to reach its
        // uploads path.
        val uploadUrl = ApplicationModule.getServerUrl(false) + "uploads"
        Logger.log("SERVER URL: $uploadUrl")
        // Using message.id as the upload ID lets stopUpload(message.id) and the notification's
        // cancel action target this exact upload.
        val request = MultipartUploadRequest(
            context,
            uploadUrl
        )
            .setUploadID(message.id)
            .setMethod("POST")

        // The media path is resolved by MediaStorage under the app's files directory and sent
        // under the form field named by config.fileDir. Auto-delete is off, so the local file
        // stays after a successful upload.
        request.addFileToUpload(
            MediaStorage.getMediaPath(message, "medupmessenger", context.filesDir.path),
            config.fileDir // file parameter key name
        )
            .setNotificationConfig(NotificationConfigFactory)
            .setAutoDeleteFilesAfterSuccessfulUpload(false)
            .setBearerAuth(userSession.getScopedString("AUTH_TOKEN"))
            .startUpload()
    }

    /**
     * Builds and starts a multipart POST to config.url under the given upload ID, sending file1
     * and, when it exists, file2. The token comes from config.userSessionManager.
     */
    @SuppressLint("SwitchIntDef")
    fun cancelUpload(
        context: Context,
        uploadID: String,
        file1: File,
        file2: File,
        config: Config
    ) {
        handleStatus(config.status)
        // The storage file goes up to the address the presenter set on config (users/me/files/)
        // under the file's id as upload ID, with its thumbnail when there is one.
        val request = MultipartUploadRequest(context, config.url)
            .setUploadID(uploadID)
            .setMethod("POST")
            .addFileToUpload(file1.path, config.fileDir)
        // isFile is false for a missing path or a directory, so in those cases the request carries
        // no thumbnail part.
        if (file2.isFile) request.addFileToUpload(file2.path, "thumbnail")
        request.setNotificationConfig(NotificationConfigFactory)
            .setAutoDeleteFilesAfterSuccessfulUpload(false)
            .setBearerAuth(config.userSessionManager.getScopedString("AUTH_TOKEN"))
            .startUpload()
    }

    /**
     * Asks the upload service to stop the upload with this ID, which matches the IDs set by the
     * two upload methods.
     */
    fun stopUpload(uploadID: String) {
        UploadService.stopUpload(uploadID)
    }

    /**
     * Builds the per-upload notification settings. A tap opens MainActivity, and the progress
     * notification offers a cancel action that broadcasts "cancelUpload" with this uploadId in the
     * upload library's namespace. PendingIntent identity ignores extras, so the request code
     * derived from uploadId.hashCode() keeps each upload's cancel intent, and its uploadId,
     * separate. FLAG_ONE_SHOT lets each cancel intent fire once.
     */
    fun createNotificationConfig(
        context: Context,
        uploadId: String
    ): UploadNotificationConfig {

        // we redirect the user to the main activity, when clicking on the notification
        @SuppressLint("InlinedApi") val clickIntent = PendingIntent.getActivity(
            context, 1,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The uploadId in the intent tells the library which upload to cancel.
        val cancelUploadIntent = PendingIntent.getBroadcast(
            context,
            uploadId.hashCode(), // use a different int for each upload
            Intent(UploadServiceConfig.getBroadcastNotificationAction())
                .setPackage(UploadServiceConfig.getNamespace())
                .putExtra("action", "cancelUpload")
                .putExtra("uploadId", uploadId),
            PendingIntent.FLAG_ONE_SHOT
        )
        // All four states share the title, icon and click intent, and only the progress state has
        // an action. With clearOnAction true and autoClear false, each notification stays up until
        // the user taps it or its action.
        return UploadNotificationConfig(
            notificationChannelId = "UploadServiceChannel",
            isRingToneEnabled = true,
            progress = UploadNotificationStatusConfig(
                title = context.getString(R.string.app_name),
                message = context.getString(R.string.uploading),
                iconResourceID = R.drawable.ic_notifbar,
                iconColorResourceID = 0,
                largeIcon = null,
                clearOnAction = true,
                autoClear = false,
                clickIntent = clickIntent,
                actions = arrayListOf(
                    UploadNotificationAction(
                        R.drawable.ic_notifbar,
                        context.getString(R.string.cancel_upload),
                        cancelUploadIntent
                    )
                )
            ),
            success = UploadNotificationStatusConfig(
                title = context.getString(R.string.app_name),
                message = context.getString(R.string.upload_success),
                iconResourceID = R.drawable.ic_notifbar,
                iconColorResourceID = 0,
                largeIcon = null,
                clearOnAction = true,
                autoClear = false,
                clickIntent = clickIntent,
                actions = ArrayList(1),
            ),
            error = UploadNotificationStatusConfig(
                title = context.getString(R.string.app_name),
                message = context.getString(R.string.upload_error),
                iconResourceID = R.drawable.ic_notifbar,
                iconColorResourceID = 0,
                largeIcon = null,
                clearOnAction = true,
                autoClear = false,
                clickIntent = clickIntent,
                actions = ArrayList(1),
            ),
            cancelled = UploadNotificationStatusConfig(
                title = context.getString(R.string.app_name),
                message = context.getString(R.string.upload_cancelled),
                iconResourceID = R.drawable.ic_notifbar,
                iconColorResourceID = 0,
                largeIcon = null,
                clearOnAction = true,
                autoClear = false,
                clickIntent = clickIntent,
                actions = ArrayList(1),
            )
        )
    }
}
