/*
 * Background job run by the android-job scheduler that drives the chat socket. The JOB_ACTION
 * extra selects one of three actions: disconnect with APP_KILLED, disconnect with APP_RESTART, or
 * connect. Every run reports SUCCESS, including a run with an unrecognised action, which does
 * nothing.
 */
package app.chat.job;

import app.message.processor.ChatSocketManager;
import app.message.processor.ChatSocketManager.CloseReason;
import app.message.processor.ConnectionState;

import com.evernote.android.job.Job;

public class ChatSocketJob extends Job {
    private ChatSocketManager chatSocketManager;

    public ChatSocketJob(ChatSocketManager chatSocketManager) {
        super();
        this.chatSocketManager = chatSocketManager;
    }

    @Override
    protected Result onRunJob(Params params) {
        timber.log.Timber.e("JOB ID: " + params.getId());
        // A missing extra falls back to the online action, so a job scheduled without extras
        // connects.
        String action = params.getExtras().getString("JOB_ACTION", "me.galmevan:online");
        switch (action) {
            case "me.galmevan:unsubscribe_socket":
                chatSocketManager.disconnect(CloseReason.APP_KILLED);
                break;
            case "me.galmevan:close_socket":
                chatSocketManager.disconnect(CloseReason.APP_RESTART);
                break;
            case "me.galmevan:online":
                connectSocket();
        }
        return Result.SUCCESS;
    }

    private void connectSocket() {
        timber.log.Timber.e("CONNECT TO SOCKET WITH INSTANCE: " + chatSocketManager.hashCode());
        // Reconnects only from DISCONNECTED, so a socket in any other state is left alone.
        if (chatSocketManager.getConnectionState() == ConnectionState.DISCONNECTED) {
            chatSocketManager.reconnect(false);
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }
}
