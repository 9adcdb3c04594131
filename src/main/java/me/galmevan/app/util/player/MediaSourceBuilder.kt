/*
 * Builds an ExoPlayer media source for one URI. The source type comes from the URI's file
 * extension or from an override. createMediaSource nests an HTTP data source factory inside a
 * default data source factory, and both report to the caller's transfer listener. It then wraps
 * them in an extractor source. The handler given at construction goes to the source, and the
 * enabled flag is only stored and reported back.
 */
package me.galmevan.app.util.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util
import me.galmevan.app.GalmevanApplication
import me.galmevan.core.util.StringUtils

class MediaSourceBuilder(
        private val context: Context,
        private val uri: Uri,
        private val handler: Handler,
        private val overrideExtension: String?,
        private val enabled: Boolean
) {

    /**
     * Creates the Handler on the calling thread's Looper, so that thread must have one, and sets
     * no extension override.
     */
    constructor(context: Context, uri: Uri, enabled: Boolean) : this(
            context,
            uri,
            Handler(), null, enabled
    )

    fun isEnabled() = enabled

    private fun createDefaultDataSourceFactory(listener: TransferListener<in DataSource>): DataSource.Factory {
        // The default factory serves local and asset URIs itself and hands network URIs to the
        // HTTP factory, with one listener shared by both.
        return DefaultDataSourceFactory(context, listener, createHttpDataSourceFactory(listener))
    }

    private fun createHttpDataSourceFactory(listener: TransferListener<in DataSource>): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(GalmevanApplication.getCachePath(), listener)
    }

    fun createMediaSource(listener: TransferListener<in DataSource>): MediaSource {
        val dataSourceFactory = createDefaultDataSourceFactory(listener)
        // With override "mp4" the string ".mp4" is inferred; otherwise the URI's last path
        // segment, such as "clip.mp4", is used.
        val type = Util.inferContentType(if (StringUtils.isEmpty(overrideExtension)) {
            uri.lastPathSegment
        } else {
            ".$overrideExtension"
        })
        val mediaSource: MediaSource
        // Any inferred type other than 3 throws IllegalStateException instead of returning a
        // source.
        when (type) {
            // 3: plain media files, not DASH, SmoothStreaming or HLS
            3 -> {
                val factory = ExtractorMediaSource.Factory(dataSourceFactory)
                // The default extractors factory detects the container format from the data, not
                // from the extension.
                factory.setExtractorsFactory(DefaultExtractorsFactory())
                mediaSource = factory.createMediaSource(uri, handler, null)
            }
            else -> throw IllegalStateException("Unsupported type: $type")
        }
        return mediaSource
    }


}
