/*
 * Logs media playback errors and returns true, which tells MediaPlayer the error was handled.
 */
package me.galmevan.app.ui.base

import android.media.MediaPlayer

internal object MediaErrorListener : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        timber.log.Timber.e("error playing")

        return true
    }
}
