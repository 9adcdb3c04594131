/*
 * Gives a PlayerSession the screen's player view and current window, and declares playback
 * callbacks.
 */
package me.galmevan.app.util.player

import android.view.View

interface PlayerHost {
    interface PlayerListener {
        fun onReady()

        fun onPlay()

        fun onPause()

        fun onSeekCompleted()
    }

    fun getCurrentWindowIndex(): Int

    fun getPlayerView(): View
}
