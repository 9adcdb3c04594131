/*
 * Drives media downloads through OkDownload: the injected download manager is given one listener
 * and resumed, and each finished task is tied to a message through its file name stem. On a
 * COMPLETED end the file is copied into media storage on an io thread, and the message is marked
 * completed, scanned and reported on the main thread. Any other end, or a failed copy, resets the
 * message's progress and status instead. Progress and status go to an optional Callback, and
 * activeTasks entries are removed by message id whichever way a task ends.
 */
package me.galmevan.app.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import androidx.collection.ArrayMap
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import java.io.File
import java.util.concurrent.Callable
import me.galmevan.app.GalmevanApplication
import me.galmevan.core.database.model.Message

class WBDownloadService : Service() {

    private var helper: DownloadService? = null
    private var callback: Callback? = null
    private val binder = DownloadBinder()
    private val activeTasks =  ArrayMap<String, DownloadTask>()
    private val progressListener = DownloadProgressListener()

    inner class DownloadBinder : Binder()

    /**
     * infoReady stores the total length, and progress later reads it to build both the fraction
     * and the "current/total" text.
     */
    inner class DownloadProgressListener : DownloadListener4WithSpeed() {

        private var totalLengthText: String? = null
        private var totalLength = 0L

        override fun taskStart(task: DownloadTask) {
            timber.log.Timber.e("TASK START")
        }

        override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
            timber.log.Timber.e("Connect Start $blockIndex")
        }

        // With si set to true the text uses 1000-based units, so a total of 2500000 bytes reads
        // "2.5 MB".
        override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
            totalLength = info.totalLength
            totalLengthText = Util.humanReadableBytes(totalLength, true)
        }

        override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
            timber.log.Timber.e("Connect End $blockIndex")
        }

        override fun progressBlock(task: DownloadTask, blockIndex: Int, currentOffset: Long, info: SpeedCalculator) {

        }

        // Worked example: an offset of 500 against a total of 2000 gives a progress of 0.25, and
        // the file name "abc123.jpg" gives the name "abc123". A null file name or a split failure
        // is caught by the outer try. The inner try keeps a throwing callback from reaching the
        // outer handler, so its error is only printed.
        override fun progress(task: DownloadTask, currentOffset: Long, info: SpeedCalculator) {
            try {
                val currentOffsetText = Util.humanReadableBytes(currentOffset, true) + "/" + totalLengthText
                val progressText = "$currentOffsetText(${info.speed()})"
                val progress = currentOffset.toFloat()/totalLength.toFloat()
                val name = task.filename!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                timber.log.Timber.e("PROGRESS: $progressText - PROGRESS OFFSET: " + (currentOffset.toDouble() / totalLength.toDouble()) + " - " + name)
                try {
                    callback?.onProgress(progress, name)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun blockEnd(task: DownloadTask, blockIndex: Int, blockInfo: BlockInfo?, info: SpeedCalculator) {

        }

        // The text before the first dot of the file name is used as the message id. COMPLETED goes
        // to finishDownload and every other cause goes to markFailed. Afterwards the tag is
        // cleared and the stored breakpoint info for this task id is removed, so a later run with
        // the same id cannot resume from it.
        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, info: SpeedCalculator) {
            try {
                val name = task.filename!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                timber.log.Timber.d("DOWNLOAD TASK END CAUSE: ${cause.name} - ${task.isPassIfAlreadyCompleted()}")
                val message = helper!!.database!!.findMessageById(name)
                if (cause == EndCause.COMPLETED) {
                    finishDownload(task, message)
                } else {
                    markFailed(message, cause)
                }
                task.tag = null
                OkDownload.with().breakpointStore().remove(task.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        timber.log.Timber.e("DOWNLOAD SERVICE CREATED")
        if (null == helper) {
            helper = DownloadService()
        }
        // The helper's fields are filled by injection, so this must run before downloadManager is
        // read.
        GalmevanApplication.requireAppComponent().inject(helper!!)
        // The listener is set before resume, so any tasks that resume report their progress and
        // end into progressListener.
        helper!!.downloadManager!!.setListener(progressListener)
        helper!!.downloadManager!!.resume()
    }

    override fun onDestroy() {
        timber.log.Timber.e("DOWNLOAD SERVICE DESTROYED")
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val action = it.action
            timber.log.Timber.d("service command %s started", action)
            action?.let {
                if (it == startDownloadAction) {

                }
            }
        }
        // The system may restart the service after killing it, with a null intent that the
        // intent?.let above ignores.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        timber.log.Timber.e("DOWNLOAD SERVICE TASK REMOVED")
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Zeroes progress and status both on the in-memory message and in the database, then reports
     * the cause with the message id. The removal from activeTasks sits outside the try, so it
     * still runs when a database write throws.
     */
    private fun markFailed(message: Message?, cause: EndCause) {
        try {
            timber.log.Timber.e("DOWNLOAD FAILED: ${cause.name}")
            message!!.latestUpDownProgress = 0
            message.mediaStatus = 0
            helper!!.database!!.updateMediaStatus(message.id, Message.STATUS_DEFAULT)
            helper!!.database!!.updateMessageField(message.id, "latest_updown_progress", 0)
            callback?.onStatusChanged(cause, message.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activeTasks.remove(message!!.id)
    }

    @SuppressLint("CheckResult")
    private fun finishDownload(task: DownloadTask, message: Message?) {
        try {
            Single.fromCallable(Callable<Boolean> {
                helper!!.mediaStorage!!.copyFile(task.file!!, helper!!.mediaStorage!!.createMediaFile(message!!))
                true
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Boolean> {
                        timber.log.Timber.e("DOWNLOAD SUCCESS")
                        message!!.mediaStatus = 9
                        helper!!.database!!.updateMediaStatus(message.id, Message.STATUS_COMPLETED_UPLOAD_OR_DOWNLOAD)
                        // The scan broadcast names the media file path so the system media index
                        // picks up the saved file.
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        intent.data = Uri.fromFile(File(helper!!.mediaStorage!!.createMediaFile(message).absolutePath))
                        this@WBDownloadService.sendBroadcast(intent)
                        callback?.onMediaSaved(message.id)
                    }, Consumer<Throwable> { e ->
                        markFailed(message, EndCause.ERROR)
                    })
        } catch (e: Exception) {
            e.printStackTrace()
            markFailed(message, EndCause.ERROR)
        }
        activeTasks.remove(message!!.id)
    }

    /**
     * onProgress receives a fraction of the total length and the file name stem, onStatusChanged
     * fires only from markFailed with the end cause, and onMediaSaved fires after a successful
     * copy.
     */
    interface Callback {
        fun onProgress(progress: Float, filename: String)
        fun onStatusChanged(status: EndCause, messageId: String)
        fun onMediaSaved(messageId: String)
    }

    companion object {
        /**
         * The start-download action string built here is the one onStartCommand compares incoming
         * actions against.
         */
        private var actionPrefix = "com.medupmessenger"
        private var startDownloadAction = "$actionPrefix:start_download"
    }


}
