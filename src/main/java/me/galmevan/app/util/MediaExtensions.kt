/*
 * Lists of image, video and audio extensions are parsed from JSON assets on first request and kept
 * in nullable fields, so later calls return the cached list and ignore the context they pass. The
 * combined getters only join those per-kind lists. fromUri turns a uri into a readable local File,
 * copying content uris into the cache dir. getExtensionFromUri takes the extension from the
 * resolver's MIME type for content uris, or from the path otherwise.
 */
package me.galmevan.app.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okio.BufferedSource
import okio.Okio
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type

object MediaExtensions {
    private const val imageExtensionsFile = "image_extensions.json"
    private const val videoExtensionsFile = "video_extensions.json"
    private const val audioExtensionsFile = "audio_extensions.json"

    private val moshi: Moshi = Moshi.Builder().apply {
        add(com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory())
    }.build()

    val extensionSeparator = "."

    fun getImageExtensions(context: Context?) : List<String> {
        if (imageExtensions == null) {
            // Building List<String> as a parameterized type tells the adapter the element type,
            // which List::class.java alone doesn't carry.
            val type = List::class.java
            val arg: Type = String::class.java
            val jsonAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types
                    .newParameterizedType(type, arg))

            try {
                // A null context fails here with a NullPointerException, which the IOException
                // handler doesn't catch.
                val input: InputStream = context!!.assets.open(imageExtensionsFile)
                val source = Okio.source(input)
                val stream: BufferedSource = Okio.buffer(source)
                imageExtensions = jsonAdapter.fromJson(stream)
                stream.close()
            } catch (e: IOException) {
                Timber.e(e)
                // An empty list is cached after a read error, so later calls return it without
                // trying the asset again.
                imageExtensions = ArrayList()
            }
        }
        // This is null only when the JSON holds a literal null; the cache then stays null, so the
        // next call parses again.
        return imageExtensions ?: throw IllegalStateException("Failed to getImageExtensions")
    }

    fun getVideoExtensions(context: Context?) : List<String> {
        if (videoExtensions == null) {
            val type = List::class.java
            val arg: Type = String::class.java
            val jsonAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types
                    .newParameterizedType(type, arg))

            try {
                val input: InputStream = context!!.assets.open(videoExtensionsFile)
                val source = Okio.source(input)
                val stream: BufferedSource = Okio.buffer(source)
                videoExtensions = jsonAdapter.fromJson(stream)
                stream.close()
            } catch (e: IOException) {
                Timber.e(e)
                videoExtensions = ArrayList()
            }
        }
        return videoExtensions ?: throw IllegalStateException("Failed to getVideoExtensions")
    }

    fun getAudioExtensions(context: Context?) : List<String> {
        if (audioExtensions == null) {
            val type = List::class.java
            val arg: Type = String::class.java
            val jsonAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types
                    .newParameterizedType(type, arg))

            try {
                val input: InputStream = context!!.assets.open(audioExtensionsFile)
                val source = Okio.source(input)
                val stream: BufferedSource = Okio.buffer(source)
                audioExtensions = jsonAdapter.fromJson(stream)
                stream.close()
            } catch (e: IOException) {
                Timber.e(e)
                audioExtensions = ArrayList()
            }
        }
        return audioExtensions ?: throw IllegalStateException("Failed to getAudioExtensions")
    }

    /**
     * Extensions that can be previewed before sending: images and videos.
     */
    fun getMediaExtensions(context: Context?) : List<String> {
        // Plus keeps order and duplicates: image [jpg, png] and video [mp4] give [jpg, png, mp4].
        return getImageExtensions(context) + getVideoExtensions(context)
    }

    /**
     * Extensions that get a play button: videos and audio.
     */
    fun getPlayableExtensions(context: Context?) : List<String> {
        return getVideoExtensions(context) + getAudioExtensions(context)
    }

    /**
     * Extensions of shared files that are taken in as images (and saved as .jpg).
     */
    fun getAllowedExtensions(context: Context?) : List<String> {
        return getImageExtensions(context)
    }

    /**
     * A local file for the uri. A file uri gives its own file. Content is copied into the cache
     * dir under its display name (or last path segment), replacing an older copy of that name, so
     * the result can be renamed or moved. Throws IOException when the content can't be read.
     */
    fun fromUri(context: Context, uri: Uri) : File {
        // A uri without a scheme is handled like a file uri, and its path is used as is, without
        // copying.
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return File(uri.path ?: throw IOException("No path in $uri"))
        }
        var name: String? = null
        // The query can return no cursor, no rows or a null first value; in each case name stays
        // null and the fallbacks below apply.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0)
            }
        }
        // Only the last segment is kept, so a name can't point outside the cache dir.
        val fileName = File(name ?: uri.lastPathSegment ?: System.currentTimeMillis().toString()).name
        // For example, a display name of ../x.jpg ends up as cacheDir/x.jpg.
        val target = File(context.cacheDir, fileName)
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        // use closes both streams even when the copy throws, and FileOutputStream truncates any
        // older file first.
        input.use { source ->
            FileOutputStream(target).use { sink ->
                source.copyTo(sink)
            }
        }
        return target
    }

    private var imageExtensions: List<String>? = null
    private var videoExtensions: List<String>? = null
    private var audioExtensions: List<String>? = null

    /**
     * Any exception, such as from a null uri or, for content uris, a null context, becomes an
     * empty string rather than being thrown; null can come back when the MIME type maps to no
     * extension.
     */
    fun getExtensionFromUri(context: Context?, uri: Uri?) : String? {
        try {
            if (uri!!.scheme == ContentResolver.SCHEME_CONTENT) {
                val mime = MimeTypeMap.getSingleton()
                return mime.getExtensionFromMimeType(context!!.contentResolver.getType(uri))
            } else {
                return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString())
            }
        } catch (err: Exception) {
            return "";
        }
    }

}
