/*
 * Keeps a background handler thread alive while the service exists and, on a cancel-upload
 * command, stops each listed upload and writes a status value into that message's "media_status"
 * column. onCreate builds the SyncService holder, passes it to the app component's inject, and
 * then starts the worker thread. onDestroy clears the flag, drops queued handler work and quits
 * the thread. The companion exposes the action string and extra key under two pairs of names, so
 * callers can build the intent from the same values onStartCommand compares against.
 */
package me.galmevan.app.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.HandlerThread
import android.os.IBinder
import android.os.Process
import com.badoo.mobile.util.WeakHandler
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.util.MessageUploader
import java.sql.SQLException

class WBConnectionService : Service() {

    private var workerThread: HandlerThread? = null
    private var workerHandler: WeakHandler? = null
    private var database: SyncService? = null
    private var threadActive: Boolean = false
    private val binder = ConnectionBinder()

    /**
     * The threadActive flag makes repeated calls do nothing until markStopping clears it, and a
     * new HandlerThread is made only when there is none or the old one has died; getLooper on a
     * started HandlerThread waits until its looper exists, so the handler is bound to that
     * thread's queue.
     */
    private fun ensureWorkerThread() {
        if (!threadActive) {
            timber.log.Timber.d("thread is not active, activating")
            threadActive = true
            if (workerThread == null || (workerThread != null && !(workerThread!!.isAlive))) {
                timber.log.Timber.d("thread active, but is null or not alive. initializing thread")
                workerThread = HandlerThread(WBConnectionService::class.java.name, Process.THREAD_PRIORITY_BACKGROUND)
                timber.log.Timber.d("the background worker thread is initialized")
                workerThread?.start()
                workerThread?.looper?.let {
                    workerHandler = WeakHandler(it)
                }
            }
        }
    }

    /**
     * Only clears the flag so a later ensureWorkerThread can start over; the thread itself is
     * stopped in onDestroy.
     */
    private fun markStopping() {
        timber.log.Timber.d("service is being prepared to STOP")
        threadActive = false
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    inner class ConnectionBinder : Binder()

    override fun onCreate() {
        super.onCreate()
        /**
         * The holder is created once per service instance and handed to inject before any command
         * reaches it through database?.database.
         */
        if (null == database) {
            database = SyncService()
        }
        database?.let {
            GalmevanApplication.requireAppComponent().inject(it)
        }
        timber.log.Timber.d("service created")
        ensureWorkerThread()
    }

    override fun onDestroy() {
        timber.log.Timber.d("service destroyed")
        markStopping()
        // Passing null removes every pending callback and message, so nothing queued runs while
        // the thread is shutting down.
        workerHandler?.removeCallbacksAndMessages(null)
        workerThread?.interrupt()
        workerThread?.quit()
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val action = it.action
            timber.log.Timber.d("service command %s started", action)
            action?.let {
                if (it == cancelUploadAction) { // cancel upload
                    val uploadIds = intent.getStringArrayListExtra(uploadIdsKey)
                    // A missing extra list means nothing is done; only SQLException is caught, and
                    // it is caught per id, so one failing write does not skip the remaining ids.
                    uploadIds?.forEach { id ->
                        try {
                            MessageUploader.stopUpload(id)
                            database?.database?.updateMessageField(id, "media_status", 4)
                        } catch (e: SQLException) {
                            e.printStackTrace()
                        }
                    }
                }

            }
        }
        // With START_STICKY the system may recreate the service and call this with a null intent,
        // which the intent?.let above skips.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
    }

    companion object {
        private var actionPrefix = "com.medupmessenger"
        private var cancelUploadAction = "$actionPrefix:cancel_upload"
        private var uploadIdsKey = "upload_ids"
        val cancelUploadExtra: String
            get() = cancelUploadAction
        val uploadIdsExtra: String
            get() = uploadIdsKey

        /**
         * The same action and extra key under the names the upload screens use.
         */
        val CANCEL_UPLOAD_ACTION: String
            get() = cancelUploadAction
        val UPLOAD_IDS_EXTRA: String
            get() = uploadIdsKey
    }
}
