package me.galmevan.app.util.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import c.f.a.a.e0.c_2
import c.f.a.a.h0.d_2
import c.f.a.a.h0.f_2
import c.f.a.a.k0.g_2
import c.f.a.a.k0.m
import c.f.a.a.k0.o
import c.f.a.a.k0.q
import c.f.a.a.k0.t
import c.f.a.a.l0.v
import me.galmevan.app.GalmevanApplication
import me.galmevan.core.util.StringUtils

/**
 * Builds the media source for uri. The type comes from the URI unless overrideExtension is set.
 */
class MediaSourceBuilder(
        private val context: Context,
        private val uri: Uri,
        private val handler: Handler,
        private val overrideExtension: String?,
        private val enabled: Boolean
) {

    constructor(context: Context, uri: Uri, enabled: Boolean) : this(
            context,
            uri,
            Handler(), null, enabled
    )

    fun isEnabled() = enabled

    private fun createDefaultDataSourceFactory(listener: t<in g_2>): g_2.a_2 {
        return m(context, listener, createHttpDataSourceFactory(listener))
    }

    private fun createHttpDataSourceFactory(listener: t<in g_2>): q.c_2 {
        return o(GalmevanApplication.appComponent, listener)
    }

    fun createMediaSource(listener: t<in g_2>): f_2 {
        val dataSourceFactory = createDefaultDataSourceFactory(listener)
        // The type is inferred from the last path segment, or from ".ext" when an override is set;
        // for example, the override "mp4" yields ".mp4".
        val type = v.d(if (StringUtils.isEmpty(overrideExtension)) {
            uri.lastPathSegment
        } else {
            ".$overrideExtension"
        })
        val mediaSource: f_2
        // Any other type throws IllegalStateException out of prepare, which a catch of only r does
        // not handle.
        when (type) {
            // 3: plain media files, not DASH, SmoothStreaming or HLS
            3 -> {
                val factory = d_2.b_2(dataSourceFactory)
                factory.a(c_2())
                mediaSource = factory.a(uri, handler, null)
            }
            else -> throw IllegalStateException("Unsupported type: $type")
        }
        return mediaSource
    }


}
