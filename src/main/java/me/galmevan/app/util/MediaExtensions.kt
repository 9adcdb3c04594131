package me.galmevan.app.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okio.BufferedSource
import okio.Okio
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type

/**
 * Each extension list is read from its asset once and then kept for the life of the process.
 */
object MediaExtensions {
    private const val imageExtensionsFile = "image_extensions.json"
    private const val videoExtensionsFile = "video_extensions.json"
    private const val audioExtensionsFile = "audio_extensions.json"

    private val moshi: Moshi = Moshi.Builder().apply {
        add(com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory())
    }.build()

    val extensionSeparator = "."

    /**
     * A context is needed only on the first call. Later calls return the kept list without using
     * it, so null is then accepted.
     */
    fun getImageExtensions(context: Context?) : List<String> {
        if (imageExtensions == null) {
            val type = List::class.java
            val arg: Type = String::class.java
            val jsonAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types
                    .newParameterizedType(type, arg))

            try {
                val input: InputStream = context!!.assets.open(imageExtensionsFile)
                val source = Okio.source(input)
                val stream: BufferedSource = Okio.buffer(source)
                imageExtensions = jsonAdapter.fromJson(stream)
                stream.close()
            } catch (e: IOException) {
                Timber.e(e)
                // A failed read keeps an empty list, so the asset is not read again on later
                // calls.
                imageExtensions = ArrayList()
            }
        }
        // This is reached only when the read yields null. The field then stays null, so the next
        // call tries the asset again.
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

    private var imageExtensions: List<String>? = null
    private var videoExtensions: List<String>? = null
    private var audioExtensions: List<String>? = null

    /**
     * Content URIs take their extension from the resolver's MIME type, and other URIs from their
     * path. An unknown MIME type gives null, but any exception, such as a null uri, gives "".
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
