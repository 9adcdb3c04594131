/*
 * Applies a media upload's outcome to its message as a job. scheduleStatusUpdate packs the status,
 * the upload id and the server response into extras under SocketConnectionJob's keys, and onRunJob
 * reads them back, using the upload id as the message id. On STATUS_COMPLETE it parses the
 * response, stores the server URLs and completed status on the message, then sends the message
 * through ChatSocketManager. On STATUS_FAILED or STATUS_PENDING it sets media_status to 4. A
 * status matching no constant changes nothing and still yields SUCCESS.
 */
package app.chat.job

import android.annotation.SuppressLint
import app.message.processor.ChatSocketManager
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.network.model.response.MediaAttachmentResponse
import me.galmevan.core.util.StringUtils
import me.galmevan.core.database.model.Message

class UploadStatusJob(
    private val messageSender: ChatSocketManager,
    private val messageDao: MessageRepository
) : Job() {
    @SuppressLint("CheckResult")
    override fun onRunJob(params: Job.Params): Job.Result {
        timber.log.Timber.e("JOB ID: ${params.id}")
        val jobStatus = params.extras.getInt(
            SocketConnectionJob.UPLOAD_STATUS, STATUS_PENDING
        )
        val uploadId = params.extras.getString(
            SocketConnectionJob.UPLOAD_ID, ""
        )
        val uploadResponse = params.extras.getString(
            SocketConnectionJob.UPLOAD_SERVER_RESPONSE, ""
        )
        try {
            when (jobStatus) {
                STATUS_COMPLETE -> {
                    // Builds a fresh Moshi with the Kotlin reflection adapter for each completed
                    // upload. A response that fails to parse throws here, so the job ends with
                    // FAILURE before any message field changes.
                    val attachment = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(MediaAttachmentResponse::class.java)
                        .fromJson(uploadResponse)
                    // The thumbnail URL is written only together with a non-null url, as an empty
                    // string when thumbUrl is null. Without a url neither field changes, but the
                    // status below still becomes completed.
                    attachment?.url?.let {
                        messageDao.updateMessageField(uploadId, "serverMediaUri", it)
                        messageDao.updateMessageField(uploadId, "serverMediaThumbUri", attachment.thumbUrl ?: "")
                    }
                    messageDao.updateMediaStatus(uploadId, Message.STATUS_COMPLETED_UPLOAD_OR_DOWNLOAD)
                    // The message is read only after the field and status updates above.
                    messageDao.findMessageById(
                        uploadId
                    )?.let {
                        // The send runs detached on the io scheduler. onRunJob does not wait for
                        // it, and a failed send is only logged, so it never changes the job's
                        // result.
                        Completable
                            .fromAction {
                                // The id prefix tells the conversation type
                                val convPrefix = StringUtils.truncate(it.id, 2)
                                val convType = when (convPrefix) {
                                    "g-" -> 2
                                    "c-" -> 5
                                    else -> 1
                                }
                                val threadId = it.threadID
                                messageSender.sendMessage(it, threadId, convType)
                            }
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                { timber.log.Timber.d("send media complete") },
                                { timber.log.Timber.e(it) }
                            )
                    }
                }
                STATUS_FAILED,
                STATUS_PENDING -> {
                    messageDao.findMessageById(
                        uploadId
                    )?.let {
                        // Runs on the scheduler the repository supplies and logs on the main
                        // thread. As with the send, its outcome does not affect the job's result.
                        Completable
                            .fromAction {
                                messageDao
                                    .updateMessageField(
                                        it.id,
                                        "media_status",
                                        4
                                    )
                            }
                            .subscribeOn(messageDao.getScheduler())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { timber.log.Timber.d("upload media failed") },
                                { timber.log.Timber.e(it) }
                            )
                    }
                }
            }
            return Job.Result.SUCCESS
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when something above threw synchronously, for example a parse error or a
        // failing repository call.
        return Job.Result.FAILURE
    }

    override fun onReschedule(jobId: Int) {
        try {
            // Looks the request up by id and schedules it again. A missing request or a scheduling
            // error is printed and ignored.
            JobManager.instance().getJobRequest(jobId).schedule()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmField
        var STATUS_COMPLETE = 1
        @JvmField
        var STATUS_FAILED = 2
        @JvmField
        var STATUS_PENDING = 3

        @JvmStatic
        fun scheduleStatusUpdate(uploadStatus: Int, uploadId: String, uploadResponse: String = "") {
            timber.log.Timber.e("SCHEDULE A JOB: $uploadId")
            val reqBundle = PersistableBundleCompat()
            reqBundle.putString(SocketConnectionJob.UPLOAD_ID, uploadId)
            reqBundle.putInt(SocketConnectionJob.UPLOAD_STATUS, uploadStatus)
            reqBundle.putString(SocketConnectionJob.UPLOAD_SERVER_RESPONSE, uploadResponse)
            // As in SocketConnectionJob, an IllegalStateException is printed and the status update
            // is dropped without telling the caller.
            try {
                val request = JobRequest
                    .Builder(SocketConnectionJob.STATUS_UPDATE_JOB)
                    .startNow()
                    .setExtras(reqBundle)
                    .setRequirementsEnforced(false)
                    .build()
                request.schedule()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }
}
