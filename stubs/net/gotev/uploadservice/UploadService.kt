// Stand-in for Android Upload Service (not served by any registry here): only the members this app calls.
// Uploads run on a small thread pool and go out through OkHttp; the observer made by
// UploadServiceConfig.setNotificationHandlerFactory hears, on the main thread, onStart, onProgress,
// then onSuccess or onError, then onCompleted. The service must be declared in the app manifest.
package net.gotev.uploadservice

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.exceptions.UploadError
import net.gotev.uploadservice.exceptions.UserCancelledUploadException
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.task.UploadTaskObserver
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

class UploadService : Service() {

    /** One upload, as MultipartUploadRequest.startUpload hands it over. */
    internal class Task(
        val uploadId: String,
        val serverUrl: String,
        val method: String,
        val files: List<Pair<String, String>>, // file path to form parameter name
        val headers: Map<String, String>,
        val notificationConfig: UploadNotificationConfig,
        val autoDeleteFiles: Boolean
    ) {
        @Volatile var cancelled = false
        @Volatile var call: Call? = null
        private val claimed = AtomicInteger(0)

        fun claim(): Boolean = claimed.compareAndSet(0, 1)

        fun cancel() {
            cancelled = true
            call?.cancel()
        }
    }

    companion object {
        private const val TAG = "UploadService"
        private const val EXTRA_UPLOAD_ID = "uploadId"

        /**
         * The library chooses its own thread pool and sends through HttpURLConnection by default;
         * this stub fixes three threads and always uses OkHttp.
         */
        private val executor: ExecutorService = Executors.newFixedThreadPool(3)
        private val client: OkHttpClient by lazy { OkHttpClient() }
        private val tasks = ConcurrentHashMap<String, Task>()
        private val notificationIds = AtomicInteger(1000)

        internal fun enqueue(context: Context, task: Task): String {
            if (tasks.putIfAbsent(task.uploadId, task) != null) {
                Log.w(TAG, "upload ${task.uploadId} is already running")
                return task.uploadId
            }
            val started = try {
                // The library keeps its service in the foreground, with a notification, while
                // uploads run. This stub starts a plain service and never calls startForeground,
                // so only the observer posts notifications.
                context.startService(Intent(context, UploadService::class.java).putExtra(EXTRA_UPLOAD_ID, task.uploadId))
            } catch (e: RuntimeException) {
                // e.g. IllegalStateException when started from the background on API 26+
                Log.e(TAG, "cannot start the upload service", e)
                null
            }
            if (started == null) {
                // null also when the service is not declared in the manifest
                tasks.remove(task.uploadId, task)
                Log.e(TAG, "upload ${task.uploadId} not started: UploadService did not start")
            }
            return task.uploadId
        }

        @JvmStatic
        fun stopUpload(uploadId: String) {
            tasks[uploadId]?.cancel()
        }

        /** RUNNING while any upload is queued or being sent, IDLE otherwise. */
        @JvmStatic
        fun getStatus(): Status = if (tasks.isEmpty()) Status.IDLE else Status.RUNNING
    }

    /** Whether the service has uploads on hand. */
    enum class Status { IDLE, RUNNING }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val running = AtomicInteger(0)
    private var lastStartId = 0
    private var observer: UploadTaskObserver? = null

    private val cancelReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("action") == "cancelUpload") {
                intent.getStringExtra("uploadId")?.let { stopUpload(it) }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        observer = UploadServiceConfig.handlerFactory?.invoke(this)
        val filter = IntentFilter(UploadServiceConfig.getBroadcastNotificationAction())
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(cancelReceiver, filter)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastStartId = startId
        val task = intent?.getStringExtra(EXTRA_UPLOAD_ID)?.let { tasks[it] }
        if (task == null || !task.claim()) {
            if (running.get() == 0) stopSelfResult(startId)
            return START_NOT_STICKY
        }
        running.incrementAndGet()
        executor.execute {
            try {
                upload(task)
            } finally {
                tasks.remove(task.uploadId, task)
                mainHandler.post {
                    if (running.decrementAndGet() == 0) stopSelfResult(lastStartId)
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(cancelReceiver)
        super.onDestroy()
    }

    private fun notifyObserver(action: (UploadTaskObserver) -> Unit) {
        val target = observer ?: return
        mainHandler.post { action(target) }
    }

    private fun upload(task: Task) {
        val notificationId = notificationIds.incrementAndGet()
        val config = task.notificationConfig
        val startTime = System.currentTimeMillis()
        var info = UploadInfo(task.uploadId, startTime, 0L, 0L)
        val started = info
        notifyObserver { it.onStart(started, notificationId, config) }
        // A failure here goes straight to onError. The library retries a failed upload, three
        // times by default, before reporting an error.
        try {
            val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
            for ((path, parameterName) in task.files) {
                val file = File(path)
                if (!file.isFile) throw IOException("File not found: $path")
                val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
                    ?: "application/octet-stream"
                multipart.addFormDataPart(parameterName, file.name, RequestBody.create(MediaType.parse(mime), file))
            }
            val total = multipart.build()
            val totalBytes = total.contentLength()
            info = UploadInfo(task.uploadId, startTime, 0L, totalBytes)
            var lastProgressTime = 0L
            val body = CountingBody(total) { written ->
                val now = System.currentTimeMillis()
                if (now - lastProgressTime >= UploadServiceConfig.progressIntervalMillis || written == totalBytes) {
                    lastProgressTime = now
                    val progress = UploadInfo(task.uploadId, startTime, written, totalBytes)
                    notifyObserver { it.onProgress(progress, notificationId, config) }
                }
            }
            val request = Request.Builder().url(task.serverUrl).method(task.method, body)
            for ((name, value) in task.headers) request.header(name, value)
            val call = client.newCall(request.build())
            task.call = call
            if (task.cancelled) call.cancel()
            call.execute().use { response ->
                val headers = LinkedHashMap<String, String>()
                for (name in response.headers().names()) headers[name] = response.header(name) ?: ""
                val serverResponse = ServerResponse(response.code(), response.body()?.bytes() ?: ByteArray(0), headers)
                val done = UploadInfo(task.uploadId, startTime, totalBytes, totalBytes)
                if (response.code() in 200..399) {
                    if (task.autoDeleteFiles) task.files.forEach { File(it.first).delete() }
                    notifyObserver { it.onSuccess(done, notificationId, config, serverResponse) }
                } else {
                    notifyObserver { it.onError(done, notificationId, config, UploadError(serverResponse)) }
                }
                info = done
            }
        } catch (e: Exception) {
            // IOException from the network or a missing file; IllegalArgumentException for a bad URL
            val error: Throwable = if (task.cancelled) UserCancelledUploadException() else e
            val failed = info
            notifyObserver { it.onError(failed, notificationId, config, error) }
        }
        val completed = info
        notifyObserver { it.onCompleted(completed, notificationId, config) }
    }

    /** Passes the body through, reporting the bytes written so far. */
    private class CountingBody(
        private val delegate: RequestBody,
        private val onWritten: (Long) -> Unit
    ) : RequestBody() {
        override fun contentType(): MediaType? = delegate.contentType()

        override fun contentLength(): Long = delegate.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val counting = object : ForwardingSink(sink) {
                var written = 0L
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    onWritten(written)
                }
            }
            val buffered = Okio.buffer(counting)
            delegate.writeTo(buffered)
            buffered.flush()
        }
    }
}
