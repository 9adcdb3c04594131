// Stand-in for Android Upload Service (not served by any registry here): only the members this app calls.
// What the notification handler made by UploadServiceConfig.setNotificationHandlerFactory implements;
// UploadService calls it on the main thread for each upload.
package net.gotev.uploadservice.observer.task

import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.network.ServerResponse

interface UploadTaskObserver {

    fun onStart(info: UploadInfo, notificationId: Int, notificationConfig: UploadNotificationConfig)

    fun onProgress(info: UploadInfo, notificationId: Int, notificationConfig: UploadNotificationConfig)

    fun onSuccess(
        info: UploadInfo,
        notificationId: Int,
        notificationConfig: UploadNotificationConfig,
        response: ServerResponse
    )

    /** exception is UserCancelledUploadException after stopUpload, UploadError for an HTTP error status. */
    fun onError(info: UploadInfo, notificationId: Int, notificationConfig: UploadNotificationConfig, exception: Throwable)

    fun onCompleted(info: UploadInfo, notificationId: Int, notificationConfig: UploadNotificationConfig)
}
