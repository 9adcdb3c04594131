/*
 * Runs socket actions as jobs. scheduleSocketAction stores an action string under JOB_ACTION in
 * the job extras and schedules a request tagged ws_connection_job to start now; onRunJob later
 * reads that string back and acts on it. Of the action strings in the companion, onRunJob handles
 * only three: the online action connects, and the close-socket and unsubscribe actions disconnect
 * with different close reasons. Any other string does nothing, and the job reports SUCCESS in
 * every case.
 */
package app.chat.job

import android.content.Context
import app.message.processor.ChatSocketManager
import app.message.processor.ConnectionState
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat

class SocketConnectionJob(
    private val socketManager: ChatSocketManager
) : Job() {
    override fun onRunJob(params: Job.Params): Job.Result {
        timber.log.Timber.e("JOB ID: ${params.id}")
        // With no JOB_ACTION extra, the action defaults to the online action, so a request without
        // extras connects.
        val action = params.extras.getString(JOB_ACTION, ONLINE_ACTION)
        // == compares string contents, so an equal string built elsewhere from the same prefix and
        // name also matches.
        if (action == ONLINE_ACTION) {
            connectSocket()
        } else if (action == CLOSE_SOCKET_ACTION) {
            socketManager.disconnect(ChatSocketManager.CloseReason.APP_RESTART)
        } else if (action == UNSUBSCRIBE_SOCKET_ACTION) {
            socketManager.disconnect(ChatSocketManager.CloseReason.APP_KILLED)
        }
        return Job.Result.SUCCESS
    }

    private fun connectSocket() {
        timber.log.Timber.e("CONNECT TO SOCKET WITH INSTANCE: ${socketManager.hashCode()}")
        // Reconnects only from DISCONNECTED. In any other state reconnect is not called, so
        // repeated online jobs during a connection do nothing.
        if (socketManager.getConnectionState() == ConnectionState.DISCONNECTED) {
            socketManager.reconnect(false)
        }
    }

    override fun onCancel() {
        super.onCancel()
    }

    companion object {
        private const val JOB_ACTION: String = "JOB_ACTION"
        /**
         * Extras keys and the request tag that UploadStatusJob uses for its own status-update
         * requests.
         */
        const val UPLOAD_ID: String = "UPLOAD_ID"
        const val UPLOAD_STATUS: String = "UPLOAD_STATUS"
        const val UPLOAD_SERVER_RESPONSE: String = "UPLOAD_SERVER_RESPONSE"
        const val STATUS_UPDATE_JOB: String = "update_status_job"
        /**
         * Every action below is this prefix, a colon and a name, for example
         * "me.galmevan:online". The values are built from it when the companion initialises, so
         * keep it declared before them.
         */
        private var ACTION_PREFIX: String = "me.galmevan"
        val SEND_MESSAGE_ACTION: String = "$ACTION_PREFIX:send_chat_message"
        val COMPOSING_ACTION: String = "$ACTION_PREFIX:is_composing_message"
        val STOPPED_COMPOSING_ACTION: String = "$ACTION_PREFIX:is_stopped_composing_message"
        val ENTERED_THREAD_ACTION: String = "$ACTION_PREFIX:set_active_thread"
        val READ_MESSAGE_ACTION: String = "$ACTION_PREFIX:send_read_receipt"
        val REPLY_MESSAGE_ACTION: String = "$ACTION_PREFIX:reply_to_conversations"
        val CLEAR_NOTIFICATION_ACTION: String = "$ACTION_PREFIX:clear_notification"
        val DISABLE_FOREGROUND_ACTION: String = "$ACTION_PREFIX:disable_foreground"
        val DISMISS_ERROR_ACTION: String = "$ACTION_PREFIX:dismiss_error"
        val TRY_AGAIN_ACTION: String = "$ACTION_PREFIX:try_again"
        val IDLE_PING_ACTION: String = "$ACTION_PREFIX:idle_ping"
        val FIREBASE_TOKEN_REFRESH: String = "$ACTION_PREFIX:fcm_token_refresh"
        val FIREBASE_MESSAGE_RECEIVED: String = "$ACTION_PREFIX:fcm_message_received"
        val CONNECT_SOCKET_ACTION: String = "$ACTION_PREFIX:connect_socket"
        val SOCKET_OFFLINE_ACTION: String =  "$ACTION_PREFIX:offline"
        /**
         * ONLINE_ACTION, CLOSE_SOCKET_ACTION and UNSUBSCRIBE_SOCKET_ACTION are private. The first
         * two are reachable through the getters below, and the unsubscribe string has no getter.
         */
        private var ONLINE_ACTION: String = "$ACTION_PREFIX:online"
        val REBIND_ACTION: String = "$ACTION_PREFIX:rebind"
        val INIT_ACTION: String = "$ACTION_PREFIX:init"
        val RESET_COUNTER_ACTION: String = "$ACTION_PREFIX:reset_counter"
        val MERGE_PHONE_CONTACTS_ACTION: String = "$ACTION_PREFIX:merge_phone_contacts"
        val BLOCK_FRIEND_ACTION: String =  "$ACTION_PREFIX:block_friend"
        val UNBLOCK_FRIEND_ACTION: String = "$ACTION_PREFIX:unblock_friend"
        val UPDATE_PROFILE_ACTION: String = "$ACTION_PREFIX:update_profile"
        val DELETE_OFFLINE_MESSAGE: String = "$ACTION_PREFIX:delete_offline_message"
        private var CLOSE_SOCKET_ACTION: String = "$ACTION_PREFIX:close_socket"
        private var UNSUBSCRIBE_SOCKET_ACTION: String = "$ACTION_PREFIX:unsubscribe_socket"
        val RECONNECT_SOCKET: String = "$ACTION_PREFIX:reconnect_socket"
        val CLOSE_STREAM: String = "$ACTION_PREFIX:close_stream"
        val UPDATE_FIREBASE_TOKEN: String = "$ACTION_PREFIX:update_firebase_token"
        val DESTROY_MESSAGE: String = "$ACTION_PREFIX:destroy_message"
        val SEND_READ_RECEIPT: String = "$ACTION_PREFIX:send_read"
        val REFRESH_CONTACT: String = "$ACTION_PREFIX:refresh_contact"
        val CANCEL_UPLOAD: String = "$ACTION_PREFIX:cancel_upload"
        val WS_ONLINE: String = "$ACTION_PREFIX:ws_online"

        fun getCloseSocketAction(): String {
            return CLOSE_SOCKET_ACTION
        }

        fun getOnlineAction(): String {
            return ONLINE_ACTION
        }

        /**
         * socketAction is not checked here, so a string that onRunJob does not handle still
         * schedules a job that ends as SUCCESS without effect.
         */
        fun scheduleSocketAction(socketAction: String, appContext: Context) {
            val reqBundle = PersistableBundleCompat()
            reqBundle.putString(JOB_ACTION, socketAction)
            try {
                // startNow together with unenforced requirements asks for the job to run at once,
                // without waiting on device conditions.
                val request = JobRequest
                    .Builder("ws_connection_job")
                    .startNow()
                    .setExtras(reqBundle)
                    .setRequirementsEnforced(false)
                    .build()
                request.schedule()
            } catch (e: IllegalStateException) {
                // An IllegalStateException from build or schedule is printed and swallowed, so the
                // caller never learns that no job was queued.
                e.printStackTrace()
            }
        }
    }
}
