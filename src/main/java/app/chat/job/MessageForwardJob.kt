/*
 * Forwards one stored message to several conversation threads as a background job run by the
 * evernote android-job library. scheduleForward puts the destination thread ids, the message id
 * and the source thread id into the job extras. onRunJob reloads the message and the source thread
 * from the repositories. For each destination thread that exists, it builds a fresh copy on the
 * repository scheduler, copies the media file, records who the message was forwarded from, saves
 * the copy, and sends it over the chat socket once the save succeeds. onReschedule schedules the
 * request again under its new id.
 */
package app.chat.job

import android.annotation.SuppressLint
import android.text.TextUtils
import app.media.MediaStorage
import app.message.processor.ChatSocketManager
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import io.reactivex.Single
import java.io.File
import timber.log.Timber
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.User
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.DateUtils2 as DateUtils
import me.galmevan.core.util.IdGenerator
import me.galmevan.core.util.UserSessionManager

class MessageForwardJob(private val socketManager: ChatSocketManager,
                        private val threadRepository: ConversationRepository,
                        private val messageRepository:MessageRepository,
                        private val userPrefs: UserSessionManager,
                        private val mediaPathResolver: MediaStorage) : Job() {

    @SuppressLint("CheckResult")
    override fun onRunJob(params: Params): Result {
        Timber.e("JOB ID: "+params.id)
        val threadIds = params.extras.getStringArray(THREAD_IDS)
        val messageId = params.extras.getString(MESSAGE_ID,"")
        val sourceThreadId = params.extras.getString(SOURCE_THREAD_ID,"")
        try {
            // The !! makes a missing message or source thread throw, so the job returns FAILURE
            // before any destination is touched. Each destination then reloads its own instance,
            // which it can change freely.
            val message = messageRepository.findMessageById(messageId)!!

            val sourceThread = threadRepository.findThreadById(sourceThreadId)!!

            threadIds.forEach {
                val destThread = threadRepository.findThreadById(it)

                if (destThread != null) {
                    // Each destination gets its own copy of the message.
                    val message = messageRepository.findMessageById(messageId)!!
                    // The copy is built and saved on messageRepository.scheduler, and subscribe
                    // returns at once. So onRunJob reports SUCCESS as soon as every destination is
                    // queued. An error in one copy is only logged and does not affect the other
                    // copies or the job result.
                    Single.fromCallable {

                        Timber.e("FORWARD MESSAGE")

                        var mediaFile:File? = null

                        // message types that carry a media file
                        if (message.messageType == 5
                                || message.messageType == 6
                                || message.messageType == 7
                                || message.messageType == 8) {
                            // The path is taken while the message still holds its source fields,
                            // so mediaFile is the existing file. The same call is repeated after
                            // the fields are reset, and that second call gives the copy's target
                            // path.
                            val path = MediaStorage.getMediaPath(message,"", context.filesDir.path)
                            mediaFile = File(path)
                        }
                        var text: String?

                        if (!TextUtils.isEmpty(message.message)) {
                            text = message.message

                            // The whole text must match the pattern, because matches() is anchored
                            // at both ends. For example
                            // "<$0a1b2c3d-0a1b-0a1b-0a1b-0a1b2c3d4e5f,x$>" sets isMentioned, but
                            // the same token with any text before or after it does not.
                            val pattern = Regex("<\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\$>")
                            text.let {
                                if (pattern.matches(it)) {
                                    message.isMentioned = true
                                }
                            }
                        }

                        text = IdGenerator.generate().toString()

                        // The id prefix depends on the destination's type. With type 2 and a
                        // generated id of 42, the copy's id is "g-42". Any type other than 1, 2 or
                        // 5 keeps the bare generated id.
                        text = when(destThread.type){
                            1 -> "p-$text"
                            2 -> "g-$text"
                            5 -> "c-$text"
                            else -> text

                        }

                        message.id = text
                        // These resets make the copy a new, unsent outgoing message that carries
                        // none of the source's read count, status, seen flag, time or server id.
                        message.inOutType = 2
                        message.readCounter = 0
                        message.status = 0
                        message.isSeen = false
                        message.time = DateUtils.toUtcMillis(System.currentTimeMillis())
                        message.serverID = ""

                        if (message.messageType == 5
                                || message.messageType == 6
                                || message.messageType == 7
                                || message.messageType == 8) {
                            // The file is copied only when the source file exists. A missing
                            // source file is skipped and is not treated as an error.
                            if (mediaFile != null && mediaFile.exists()) {
                                val path = MediaStorage.getMediaPath(message,"", context.filesDir.path)
                                val filePath = File(path)
                                mediaPathResolver.copyFile(mediaFile, filePath)
                            }
                        }

                        // An existing forwardedFrom is kept, so forwarding an already forwarded
                        // message still credits its first origin. From a source thread of
                        // threadType 5, the credit goes to the thread's name and id. Otherwise it
                        // goes to the original sender, and falls back to the session's USER_NAME
                        // and USER_ID when the sender is null or has an empty name.
                        if (TextUtils.isEmpty(message.forwardedFrom)) {

                            Timber.e("FORWARDED FROM IS EMPTY, THREAD TYPE: ${sourceThread.threadType}")

                            if (sourceThread.threadType != 5) {
                                if (message.fromUser == null) {
                                    message.forwardedFrom = userPrefs.getScopedString("USER_NAME")
                                    message.forwardedFromUser = User(userPrefs.getScopedString("USER_ID"))
                                } else if (TextUtils.isEmpty(message.fromUser?.name)) {
                                    message.forwardedFrom = userPrefs.getScopedString("USER_NAME")
                                    message.forwardedFromUser = User(userPrefs.getScopedString("USER_ID"))
                                } else {
                                    message.forwardedFrom = message.fromUser?.name
                                    message.forwardedFromUser = message.fromUser?.id?.let { User(it) }
                                }
                            } else {
                                message.forwardedFrom = sourceThread.threadName
                                message.forwardedFromUser = User(sourceThread.threadId)

                                Timber.e("FORWARDED FROM CAST, USER: ${message.forwardedFromUser?.id}")
                            }
                        } else {
                            Timber.e("FORWARDED FROM NOT EMPTY: ${message.forwardedFrom}")
                        }

                        message.isFromServer = false
                        message.isFromApi = false
                        message.isOldMessage = false
                        message.isCopy = false

                        // This line must come after the forwardedFrom block, because that block
                        // reads the original fromUser. Only here does the copy become a message
                        // sent by the current user.
                        message.fromUser = User(userPrefs.getScopedString("USER_ID"))
                        messageRepository.saveMessageAndNotify(destThread, message, userPrefs.getScopedString("TEAM_ID"), null, false)

                    }.subscribeOn(messageRepository.scheduler)
                            .subscribe({
                                // This runs only after saveMessageAndNotify returns without
                                // throwing, so no unsaved copy is sent over the socket.
                                socketManager.sendMessage(message, destThread.threadId!!, destThread.threadType)
                            }, {
                                Timber.e(it)
                            })
                }
            }

            return Result.SUCCESS

        } catch (e: Exception) {
            e.printStackTrace()

            return Result.FAILURE
        }
    }

    override fun onReschedule(newJobId: Int) {
        try {
            JobManager.instance().getJobRequest(newJobId).schedule()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        private const val THREAD_IDS = "THREAD_IDS"
        private const val MESSAGE_ID = "MESSAGE_ID"
        private const val SOURCE_THREAD_ID = "SOURCE_THREAD_ID"

        /**
         * Only ids go into the bundle, and the job reloads the message and thread by those ids. So
         * both must already be stored in the repositories when the job runs.
         */
        @JvmStatic fun scheduleForward(threadIds: ArrayList<String>, message: Message, sourceThread: ConversationThread) {
            val pBundle = PersistableBundleCompat()

            pBundle.putStringArray(THREAD_IDS, threadIds.toTypedArray())
            pBundle.putString(MESSAGE_ID, message.id)
            pBundle.putString(SOURCE_THREAD_ID, sourceThread.threadId)

            try {
                // startNow with requirements not enforced runs the job as soon as possible. An
                // IllegalStateException from building or scheduling is only printed, and the
                // caller gets no signal that nothing was scheduled.
                JobRequest.Builder("multiple_forward_job")
                        .startNow()
                        .setExtras(pBundle)
                        .setRequirementsEnforced(false)
                        .build()
                        .schedule()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
    }
}
