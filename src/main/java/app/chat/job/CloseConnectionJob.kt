package app.chat.job

import app.message.processor.ChatSocketManager
import app.message.processor.ConnectionState
import com.evernote.android.job.Job

/**
 * The job registered under the "ws_close_connection_job" tag: closes the socket connection that
 * was left open when the app went to the background. A screen coming to the foreground again
 * (MainActivity, SendToChatActivity) cancels a pending one by that tag, so the connection is
 * closed only when the app stayed away.
 *
 * The close reason is APP_KILLED, so the socket manager does not reconnect by itself afterwards;
 * the next online job, screen-on or network change does.
 */
class CloseConnectionJob(private val socketManager: ChatSocketManager) : Job() {

    override fun onRunJob(params: Job.Params): Job.Result {
        timber.log.Timber.e("CLOSE CONNECTION JOB ID: ${params.id}")
        // An already closed connection is left alone.
        if (socketManager.getConnectionState() != ConnectionState.DISCONNECTED) {
            socketManager.disconnect(ChatSocketManager.CloseReason.APP_KILLED)
        }
        return Job.Result.SUCCESS
    }
}
