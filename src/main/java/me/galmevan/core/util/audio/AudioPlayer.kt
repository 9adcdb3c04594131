/*
 * Keeps at most one Android MediaPlayer in a process-wide singleton, so starting a new file stops
 * whatever was playing. play builds a fresh player through createPlayer, which first calls
 * release, then wires completion and error listeners, prepares synchronously and starts. pause,
 * start, getCurrentPosition and release are synchronized on the instance; play, isPlaying and
 * duration are not.
 */
package me.galmevan.core.util.audio

import android.media.AudioManager
import android.media.MediaPlayer
import java.io.IOException
import timber.log.Timber

class AudioPlayer private constructor() {

    companion object {
        /**
         * Holder's field is created by the JVM on first use of Holder, so the first access both
         * builds and returns the single player wrapper.
         */
        val instance: AudioPlayer
            get() {
                Timber.d("audio player get instance")
                return Holder.instance
            }
    }

    private object Holder {
        val instance = AudioPlayer()
    }

    var player: MediaPlayer? = null
        private set

    /**
     * Frees any current player first; if setDataSource throws, the new player is released and the
     * exception rethrown for play to catch.
     */
    private fun createPlayer(path: String): MediaPlayer {
        release()
        Timber.d("MediaPlayer to start play file %s", path)
        val player = MediaPlayer()
        try {
            player.setDataSource(path)
        } catch (e: Exception) {
            player.release()
            throw e
        }

        return player
    }

    val isPlaying: Boolean
        get() = player != null && player!!.isPlaying

    @Synchronized
    fun pause() {
        player?.pause()
    }

    @Synchronized
    fun getCurrentPosition(): Int {
        var result = 0
        player?.let {
            result = it.currentPosition
        }
        return result
    }

    @Synchronized
    fun start() {
        player?.start()
    }

    @Synchronized
    fun release(): Boolean {
        if (player == null) {
            return false
        }
        player?.setOnCompletionListener(null)
        player?.setOnErrorListener(null)
        try {
            player?.stop()
            player?.reset()
            player?.release()
        } catch (e: IllegalStateException) {
            // the player may already be in an invalid state; it is dropped anyway
        }

        player = null
        return true
    }

    fun play(
        path: String,
        onCompletionListener: MediaPlayer.OnCompletionListener,
        onErrorListener: MediaPlayer.OnErrorListener
    ): Boolean {
        var created: MediaPlayer? = null
        try {
            val player = createPlayer(path)
            created = player
            // Releases before calling back, so inside onCompletion isPlaying is false and duration
            // is 0.
            player.setOnCompletionListener {
                release()
                onCompletionListener.onCompletion(it)
            }
            // Calls back first, then releases; returning true marks the error handled, so
            // MediaPlayer does not also call the completion listener.
            player.setOnErrorListener { mp, what, extra ->
                onErrorListener.onError(mp, what, extra)
                release()
                true
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            // prepare loads the source on the calling thread; the field is set only once start has
            // succeeded.
            player.prepare()
            player.setVolume(1.0f, 1.0f)
            player.start()
            this.player = player
        } catch (e: IOException) {
            // Frees the half-built player, which was never stored in the field; false tells the
            // caller playback did not start.
            created?.release()
            release()
            return false
        } catch (e: RuntimeException) {
            created?.release()
            release()
            return false
        }

        return true
    }

    val duration: Int
        get() {
            player?.let {
                return it.duration
            }

            return 0
        }
}
