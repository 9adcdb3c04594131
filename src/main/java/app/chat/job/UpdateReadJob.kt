/*
 * Applies a read acknowledgement for messages, as a background job. scheduleUpdate copies the
 * ack's ids, server ids, sender id and a copy flag into the job extras. onRunJob publishes a read
 * receipt event, then calls hasPendingMessage for each id inside one batch. For a copy ack, it
 * also updates the thread of the first message and cancels notification 0.
 */
package app.chat.job

import android.annotation.SuppressLint
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import java.util.Arrays
import timber.log.Timber
import me.galmevan.core.clusterws.model.AckMessage
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.AckEvent

class UpdateReadJob(private val messageRepository: MessageRepository,
                    private val threadRepository: ConversationRepository,
                    private val ackSender:NotificationHelper) : Job() {

    @SuppressLint("CheckResult")
    override fun onRunJob(params: Params): Result {
        Timber.e("JOB ID: ${params.id}")
        try {
            // A missing array, or any exception in the steps below, ends in RESCHEDULE rather than
            // FAILURE.
            val ackId = Arrays.asList(*params.extras.getStringArray(idKey))
            val serverId = Arrays.asList(*params.extras.getStringArray(serverIdKey))
            val fromId = params.extras.getString(fromIdKey, "-")
            val copyAck = params.extras.getBoolean(copyAckKey, false)

            // The event is published before the database work. Listeners therefore see the receipt
            // even if a later step fails, and a retried run publishes it again.
            EventBus.getPublisher().publishMessageReceiptEvent(AckEvent.AckEventType.read, AckMessage(ackId, serverId, System.currentTimeMillis()))

            // Every hasPendingMessage call runs inside one callBatchTasks batch. fromId falls back
            // to "-" when no sender was stored.
            messageRepository.messageDao.callBatchTasks {
                ackId.forEach {
                    messageRepository.hasPendingMessage(it, fromId)
                }
            }

            if (copyAck) {
                // Only the first ack id is looked up, so with copyAck set, an empty id array makes
                // this index throw and the job reschedules.
                messageRepository.findMessageById(ackId[0])?.let { m ->
                    val thread = threadRepository.findThreadById(m.threadID)
                    thread?.let {
                        threadRepository.updateThread(it)
                        ackSender.cancel(0)
                    } ?: Timber.e("THREAD IS NULL")
                } ?: Timber.e("MESSAGE IS NULL")
            }

            Timber.e("ON MESSAGE READ")

            return Result.SUCCESS

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return Result.RESCHEDULE
    }

    override fun onReschedule(newJobId: Int) {
        try {
            val job = JobManager.instance().getJobRequest(newJobId)

            // This uses the same cap as the read receipt job: the request is scheduled again up to
            // failureCount 2 and cancelled from 3 on.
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

        /**
         * These keys are mutable vars, and scheduleUpdate writes under them while onRunJob reads
         * under them. Changing one between scheduling and running loses that extra.
         */
        @get:JvmName("idKey")
        var idKey = "ack_id"

        @get:JvmName("serverIdKey")
        var serverIdKey = "ack_server_id"

        @get:JvmName("fromIdKey")
        var fromIdKey = "ack_from_id"

        @get:JvmName("copyAckKey")
        var copyAckKey = "is_copy_ack"

        fun scheduleUpdate(ackMessage: AckMessage, copyAck: Boolean) {
            val pBundle = PersistableBundleCompat()
            pBundle.putStringArray(idKey, ackMessage.id?.toTypedArray())
            pBundle.putStringArray(serverIdKey, ackMessage.serverID.toTypedArray())
            pBundle.putString(fromIdKey, ackMessage.from)
            pBundle.putBoolean(copyAckKey, copyAck)

            JobRequest.Builder("update_read_job")
                    .startNow()
                    .setExtras(pBundle)
                    .setRequirementsEnforced(false)
                    .build()
                    .schedule()
        }
    }

}
