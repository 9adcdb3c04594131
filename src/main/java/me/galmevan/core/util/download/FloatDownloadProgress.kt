/*
 * Wraps a download fraction, which callers read through the public field or through progress();
 * both give the same float.
 */
package me.galmevan.core.util.download

/**
 * Progress as the fraction done, as the download listener reports it: 0 at the start, 1 or more
 * when finished.
 */
class FloatDownloadProgress(@JvmField val progress: Float) : DownloadProgress {

    fun progress(): Float = progress
}
