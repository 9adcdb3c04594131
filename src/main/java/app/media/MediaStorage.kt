/*
 * Decides where chat media is stored on disk, from four root paths (image, audio, file, video)
 * given to the constructor. getFileDir, getImageDir, getVideoDir and getAudioDir create their
 * folder when it is missing, and each Sent getter also creates a "Sent" subfolder with a .nomedia
 * marker; getAudioPath, getImagePath and getSavedVideoPath only return the injected string.
 * createMediaFile and the companion's getMediaPath turn a message's type and direction into a file
 * named by getMediaId. DownloadCallable streams a URL into the public Downloads folder, which
 * downloadTarget resolves, and reports percent progress through an Rx Observable.
 */
package app.media

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import androidx.core.util.Pair

import app.network.di.ApiService

import io.reactivex.Observable
import io.reactivex.ObservableSource

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

import javax.inject.Inject
import javax.inject.Singleton

import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.StorageFile
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.Constants

import timber.log.Timber

/**
 * A singleton, so every caller shares the same root paths; no folder exists until a getter that
 * creates it runs.
 */
@Singleton
class MediaStorage @Inject constructor(private val context: Context,
                                       private val imagePath: String,
                                       private val audioPath: String,
                                       private val filePath: String,
                                       private val videoPath: String,
                                       apiService: ApiService) {

    /**
     * Subfolder appended to each root for outgoing media; for example imagePath "/x/img" gives
     * "/x/img/Sent".
     */
    private val sentFolderName = "Sent"

    fun deleteDownload(file: StorageFile) {
        // A null name, or one that resolves outside Downloads, returns without deleting anything.
        val downloadFile = downloadTarget(file.name) ?: return
        if (downloadFile.exists()) {
            downloadFile.delete()
        }
    }

    /**
     * Unlike getAudioDir, this returns the injected path without creating the folder.
     */
    @JvmName("getAudioPath_")
    fun getAudioPath(): String {
        return audioPath
    }

    fun getCacheDir(): File {
        return context.cacheDir
    }

    fun getFileDir(): String {
        ensureDirectory(filePath)
        return filePath
    }

    fun getImageDir(): String {
        ensureDirectory(imagePath)
        return imagePath
    }

    @JvmName("getImagePath_")
    fun getImagePath(): String {
        return imagePath
    }

    @JvmName("getSavedVideoPath_")
    fun getSavedVideoPath(): String {
        return videoPath
    }

    /**
     * Builds audioPath/Sent, creates it and adds a .nomedia marker; the other three Sent getters
     * do the same for their roots.
     */
    fun getSentAudioPath(): String {
        val sentPath = audioPath + File.separator + sentFolderName
        ensureDirectory(sentPath)
        createNoMediaFile(sentPath)
        return sentPath
    }

    fun getSentFilePath(): String {
        val sentPath = filePath + File.separator + sentFolderName
        ensureDirectory(sentPath)
        createNoMediaFile(sentPath)
        return sentPath
    }

    fun getSentImagePath(): String {
        val sentPath = imagePath + File.separator + sentFolderName
        ensureDirectory(sentPath)
        createNoMediaFile(sentPath)
        return sentPath
    }

    fun getSentVideoPath(): String {
        val sentPath = videoPath + File.separator + sentFolderName
        ensureDirectory(sentPath)
        createNoMediaFile(sentPath)
        return sentPath
    }

    fun getVideoDir(): String {
        ensureDirectory(videoPath)
        return videoPath
    }


    fun downloadFile(file: StorageFile): Observable<Long> {
        Timber.d(file.originalURL)
        // defer calls DownloadCallable.call once per subscriber, so nothing runs until subscribe
        // and each subscription opens its own connection and rewrites the target.
        return Observable.defer(DownloadCallable(file))
    }


    fun renameFile(from: File, to: File): String {
        // Returns the destination path only when renameTo succeeds, otherwise the unchanged source
        // path.
        if (from.renameTo(to)) {
            return to.absolutePath
        }
        return from.absolutePath
    }


    /**
     * creates a .nomedia file in the given directory if it is missing
     */
    private fun createNoMediaFile(directoryPath: String) {
        val nomedia = File(directoryPath, ".nomedia")
        // isNew is true only when the marker was missing and createNewFile made it; an IOException
        // is logged and counts as not new.
        val isNew = !nomedia.exists() && try {
            nomedia.createNewFile()
        } catch (e: IOException) {
            Timber.e(e, "failed touching nomedia file")
            false
        }

        // Reached both when the marker already existed and when creating it failed.
        if (!isNew) {
            Timber.e("nomedia is already exist: %s", directoryPath)
        }
    }

    /**
     * creates a valid media file and, for images and videos, updates the content provider
     */
    fun createMediaFile(message: Message): File {
        val values = ContentValues()
        val messageFile: File

        // Types 5 and 6 also insert a MediaStore row, while 7 and 8 only build the File; inOutType
        // 2 selects the Sent subfolder and any other value the base folder.
        when (message.messageType) {
            5 -> {
                // For example, a sent message with id "m1" and no savedMediaUri gives
                // imagePath/Sent/m1.jpg.
                messageFile = File(if (message.inOutType == 2) getSentImagePath() else getImageDir(), "${getMediaId(message)}.jpg")
                // The bucket id is String.hashCode of the chosen folder path, so all files in one
                // folder share a bucket.
                values.put(MediaStore.Images.Media.BUCKET_ID, if (message.inOutType == 2) getSentImagePath().hashCode() else getImageDir().hashCode())
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Galmevan Images")
                values.put(MediaStore.Images.Media.TITLE, messageFile.name)
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis())
                values.put(MediaStore.MediaColumns.DATA, messageFile.absolutePath)
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
            6 -> {
                // Keeps the extension from mediaName (second element of splitPathAndExtension),
                // while images and audio use fixed .jpg and .mp3.
                val fileExtension = StringUtils.splitPathAndExtension(message.mediaName).second
                messageFile = File(if (message.inOutType == 2) getSentVideoPath() else getVideoDir(), "${getMediaId(message)}.$fileExtension")
                values.put(MediaStore.Video.Media.BUCKET_ID, if (message.inOutType == 2) getSentVideoPath().hashCode() else getVideoDir().hashCode())
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Galmevan Video")
                values.put(MediaStore.Video.Media.TITLE, messageFile.name)
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis())
                values.put(MediaStore.MediaColumns.DATA, messageFile.absolutePath)
                context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)

            }
            7 -> {
                messageFile = File(if (message.inOutType == 2) getSentAudioPath() else getAudioDir(), "${getMediaId(message)}.mp3")
            }
            8 -> {
                val fileExtension = StringUtils.splitPathAndExtension(message.mediaName).second
                messageFile = File(if (message.inOutType == 2) getSentFilePath() else getFileDir(), "${getMediaId(message)}.$fileExtension")
            }
            else -> {
                // Unknown types get a File with no directory; no folder is created and no row is
                // inserted.
                messageFile = File("")
            }
        }



        return messageFile
    }

    private fun writeBitmap(file: File, bitmap: Bitmap) {
        val outputStream = FileOutputStream(file)
        // JPEG at quality 90; an IOException from opening or writing propagates to saveBitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
        outputStream.flush()
        outputStream.close()
    }

    fun saveBitmap(bitmap: Bitmap): Pair<String, Long> {
        val file = File(getSentImagePath(), "${System.currentTimeMillis()}.jpg")
        return try {
            writeBitmap(file, bitmap)
            Pair.create(file.absolutePath, file.length())
        } catch (e: IOException) {
            Timber.d(e.localizedMessage)
            // On failure the caller gets an empty path and zero length instead of an exception.
            Pair.create("", 0L)
        }
    }

    fun moveMediaFile(mediaPath: String, messageType: Int): Pair<String, Long> {
        // This is the index just past the last separator: "/a/b/c.mp4" gives 4+1=5 and the name
        // "c.mp4", and a path with no separator gives 0 and keeps the whole string.
        val separatorIndex = mediaPath.lastIndexOf(File.separator) + 1
        val name = mediaPath.substring(separatorIndex)
        val mediaFile = File(mediaPath)
        val destFile: File
        // Only types 6, 7 and 8 are accepted; any other type returns an empty path and zero
        // without touching disk.
        when (messageType) {
            6 -> {
                destFile = File(getSentVideoPath(), name)
            }
            7 -> {
                destFile = File(getSentAudioPath(), name)
            }
            8 -> {
                destFile = File(getSentFilePath(), name)
            }
            else -> {
                return Pair.create("", 0L)
            }
        }
        return try {
            // Copies rather than moves, so the source stays. If the source is missing, copyFile
            // returns early and the result carries length 0.
            copyFile(mediaFile, destFile)
            Pair.create(destFile.absolutePath, destFile.length())
        } catch (e: IOException) {
            Timber.d(e.localizedMessage)
            Pair.create("", 0L)
        }
    }


    fun getAudioDir(): String {
        ensureDirectory(audioPath)
        return audioPath
    }

    private fun ensureDirectory(sentPath: String) {
        val file = File(sentPath)
        // isNew is false both when the folder existed and when mkdirs failed; both cases only log
        // at debug level.
        val isNew = !file.exists() && file.mkdirs()
        if (!isNew) {
            Timber.d("directory is already exist: %s", sentPath)
        }
    }

    @Throws(IOException::class)
    fun copyFile(src: File, dst: File) {
        // A missing source is a silent no-op, not an error.
        if (!src.exists()) return
        if (!dst.exists()) dst.createNewFile()
        val inStream = FileInputStream(src)
        val outStream = FileOutputStream(dst)
        // Copies in 1024-byte chunks until read returns -1, so the file is never held whole in
        // memory.
        val buf = ByteArray(1024)
        var len: Int
        len = inStream.read(buf)
        while (len != -1) {
            outStream.write(buf, 0, len)
            len = inStream.read(buf)
        }
        inStream.close()
        outStream.flush()
        outStream.close()
    }


    /**
     * Downloads the file into the public Downloads directory, emitting the progress in percent.
     */
    internal class DownloadCallable(private val file: StorageFile) : Callable<ObservableSource<Long>> {

        @Throws(Exception::class)
        override fun call(): ObservableSource<Long> {
            // The whole blocking download runs inside subscribe, on the subscriber's thread.
            return ObservableSource { emitter ->
                var input: InputStream? = null
                var output: FileOutputStream? = null
                try {
                    val url = URL(file.originalURL)
                    val connection = url.openConnection() as HttpURLConnection
                    with(connection) {
                        connectTimeout = 30000
                        doInput = true
                    }

                    connection.connect()
                    input = connection.inputStream

                    // contentLength is -1 when no length is sent, which turns off percent
                    // reporting below.
                    val fileLength = connection.contentLength


                    // A rejected name becomes an IOException and so reaches onError.
                    val fileDownload = downloadTarget(file.name)
                            ?: throw IOException("Invalid file name: ${file.name}")
                    output = FileOutputStream(fileDownload)

                    val data = ByteArray(1024)
                    var total: Long = 0
                    var count = 0
                    // Emits 0 first so subscribers see the start before any byte arrives.
                    emitter.onNext(0)
                    count = input!!.read(data)
                    while (count != -1) {
                        total += count.toLong()
                        // Percent is total*100/fileLength in Long arithmetic, so 1024 of 2048
                        // bytes gives 50; with unknown length only the initial 0 is emitted.
                        if (fileLength > 0) {
                            Timber.d((total * 100 / fileLength).toString())
                            emitter.onNext(total * 100 / fileLength)
                        }
                        output.write(data, 0, count)
                        count = input.read(data)
                    }

                    output.flush()
                    output.close()
                    input.close()
                    emitter.onComplete()

                } catch (e: IOException) {
                    // Only IOException is reported here; MalformedURLException is an IOException,
                    // so a bad URL lands here too.
                    emitter.onError(e)
                } finally {
                    try {
                        input?.close()
                    } catch (ignored: IOException) {
                    }
                    try {
                        output?.close()
                    } catch (ignored: IOException) {
                    }
                }

            }


        }
    }

    companion object {

        /**
         * Null for a null name, for a canonical path not strictly below Downloads (such as
         * "../x"), or when canonicalization throws.
         */
        private fun downloadTarget(name: String?): File? {
            val base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val target = File(base, name ?: return null)
            return try {
                // The trailing separator makes a sibling such as "Downloads2" fail the prefix
                // test, and it excludes Downloads itself.
                if (target.canonicalPath.startsWith(base.canonicalPath + File.separator)) target else null
            } catch (e: IOException) {
                null
            }
        }

        fun getMediaId(message: Message): String {

            // isEmpty is true for null or "", so either falls back to message.id.
            return if (TextUtils.isEmpty(message.savedMediaUri)) {
                message.id
            } else {
                message.savedMediaUri!!
            }
        }

        fun getMediaPath(message: Message, roomId: String, chatId: String): String {
            // inOutType 1 selects the received folders and every other value the Sent ones; types
            // follow createMediaFile, and unknown types fall back to the video folder with
            // mediaName's extension.
            return if (message.inOutType == 1) {
                when (message.messageType) {
                    5 -> File(Constants.getImageDir(roomId, chatId), "${getMediaId(message)}.jpg").absolutePath
                    6 -> File(Constants.getVideoDir(roomId, chatId), "${getMediaId(message)}.${StringUtils.splitPathAndExtension(message.mediaName).second}").absolutePath
                    7 -> File(Constants.getAudioDir(roomId, chatId), "${getMediaId(message)}.mp3").absolutePath
                    8 -> File(Constants.getFileDir(roomId, chatId), "${getMediaId(message)}.${StringUtils.splitPathAndExtension(message.mediaName).second}").absolutePath
                    else -> File(Constants.getVideoDir(roomId, chatId), "${getMediaId(message)}.${StringUtils.splitPathAndExtension(message.mediaName).second}").absolutePath
                }
            } else {
                when (message.messageType) {
                    5 -> File(Constants.getSentImageDir(roomId, chatId), "${getMediaId(message)}.jpg").absolutePath
                    6 -> File(Constants.getSentVideoDir(roomId, chatId), "${getMediaId(message)}.${StringUtils.splitPathAndExtension(message.mediaName).second}").absolutePath
                    7 -> File(Constants.getSentAudioDir(roomId, chatId), "${getMediaId(message)}.mp3").absolutePath
                    8 -> File(Constants.getSentFileDir(roomId, chatId), "${getMediaId(message)}.${StringUtils.splitPathAndExtension(message.mediaName).second}").absolutePath
                    else -> File(Constants.getSentVideoDir(roomId, chatId), "${getMediaId(message)}.${StringUtils.splitPathAndExtension(message.mediaName).second}").absolutePath
                }
            }

        }

        /**
         * The message's media file under the app folder appName in the files directory of
         * context (as getMediaPath with context.filesDir). Without a context there is no files
         * directory, and the path is empty, which names no existing file.
         */
        fun getFilePath(message: Message, appName: String, context: Context?): String {
            return if (context == null) "" else getMediaPath(message, appName, context.filesDir.path)
        }

        /**
         * The message's media file under the app folder appName in baseDirectory (as
         * getMediaPath).
         */
        fun getFilePath(message: Message, appName: String, baseDirectory: String): String {
            return getMediaPath(message, appName, baseDirectory)
        }

    }



    /**
     * The directory the in-app camera writes its recordings to: the video folder, created when
     * missing.
     */
    fun getMediaDirectory(): String = getVideoDir()
}
