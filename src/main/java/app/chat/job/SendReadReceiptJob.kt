/*
 * Sends read acknowledgements over the chat socket for the messages of one thread, as a background
 * job. scheduleReadReceipt stores the thread id and starts the job at once. onRunJob first checks
 * the socket, then collects a (serverID, id) pair for each message of the thread and passes the
 * list to sendAck with the read type.
 */
package app.chat.job

import android.annotation.SuppressLint
import app.message.processor.AckManager
import app.message.processor.ChatSocketManager
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import timber.log.Timber
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.log.LogFile

class SendReadReceiptJob(private val messageRepository: MessageRepository,
                         private val socketManager: ChatSocketManager) : Job() {

    @SuppressLint("CheckResult")
    override fun onRunJob(params: Params): Result {
        val threadID = params.extras.getString(THREAD_ID, "")
        try {

            // A missing ack manager or socket, or a socket not in the OPEN state, ends the job
            // with SUCCESS. No retry is made for that thread.
            if (socketManager.getAckManager() == null ||
                    socketManager.socket == null) {
                LogFile.log(context, "SEND READ JOB", "SOCKET IS NULL", hashCode())
                return Result.SUCCESS
            } else {

                if (socketManager.socket?.state != org.java_websocket.enums.ReadyState.OPEN) {
                    LogFile.log(context, "SEND READ JOB", "SOCKET STATE: ${socketManager.socket?.state?.name}", hashCode())
                    return Result.SUCCESS
                }
            }

            LogFile.log(context, "SEND READ JOB", "SEND READ RECEIPT", hashCode())

            // The query and the ack run asynchronously, so the returned result reflects only the
            // setup. A query error is logged to both Timber and LogFile and never causes a
            // reschedule.
            messageRepository.observeMessagesOfThread(threadID)
                    .flatMapIterable { s -> s }
                    .map { m -> androidx.core.util.Pair.create(m.serverID, m.id) }
                    .toList()
                    .subscribe({ messageIds ->
                        if (messageIds.size > 0) {
                            socketManager.sendAck(messageIds, AckManager.readType)
                        } else {
                            Timber.e("SEND READ JOB, NO UNREAD MESSAGE")
                        }
                    }, { throwable ->
                        Timber.e(throwable)
                        LogFile.log(context, "SEND READ JOB", "ERROR GET UNREAD MESSAGE: ${throwable.message}", hashCode())
                    })

        } catch (e: Exception) {
            e.printStackTrace()
            // Only an exception thrown while checking the socket or setting up the query reaches
            // this point and asks for a reschedule.
            return Result.RESCHEDULE
        }

        return Result.SUCCESS
    }

    override fun onReschedule(newJobId: Int) {
        try {
            val job = JobManager.instance().getJobRequest(newJobId)

            // The request is scheduled again while its failureCount is 0, 1 or 2, and cancelled
            // from 3 on. If the lookup itself throws, the library's default onReschedule handling
            // is used.
            if (job.failureCount <= 2) {
                job.schedule()
            }else{
                job.cancelAndEdit()
            }

        }catch (e: Exception){
            super.onReschedule(newJobId)

            e.printStackTrace()
        }
    }

    companion object {
        private const val THREAD_ID = "THREAD_ID"

        fun scheduleReadReceipt(threadId: String) {
            val pBundle = PersistableBundleCompat()
            pBundle.putString(THREAD_ID, threadId)

            JobRequest.Builder("send_read_receipt_job")
                    .startNow()
                    .setExtras(pBundle)
                    .setRequirementsEnforced(false)
                    .build()
                    .schedule()
        }
    }
}
