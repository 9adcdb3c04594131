/*
 * Ties one media URI to a PlayerController built on the host's player view. Prepare calls are
 * counted so the player is prepared only on the first call since the last release. Player state
 * changes pass through a ForwardingListener into a Handler message. The handler's callback turns
 * each message into onPause, onPlay, onReady or onSeekCompleted, first for an internal listener
 * and then for the registered ones. When playback ends, the internal listener stores a new
 * PlaybackState for the host's current window in the SlotStore.
 */
package me.galmevan.app.util.player

import android.net.Uri
import android.os.Handler
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import me.galmevan.app.util.player.PlayerHost.PlayerListener
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class PlayerSession(
        private val listener: SlotStore,
        private val playerHost: PlayerHost,
        uri: Uri
) {
    /**
     * Counts prepare calls since the last release; only the call that finds 0 adds the state
     * listener and prepares the player.
     */
    private val startCount = AtomicInteger(0)
    private val playerController: PlayerController
    private val listeners: ArrayList<PlayerListener> = ArrayList()
    private val internalListener: PlayerListener = object : PlayerListener {
        override fun onReady() {}
        override fun onPlay() {}
        override fun onPause() {}
        override fun onSeekCompleted() {
            // Replaces that window's entry with the unset markers, since the controller has
            // already rewound the ended player to the start.
            listener.setItemAt(playerHost.getCurrentWindowIndex(), PlaybackState())
        }
    }
    private val playerStateListener: PlayerController.ForwardingListener =
            object : PlayerController.ForwardingListener() {
                override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
                    // Posts before forwarding, so the session's listeners run on a later turn of
                    // the handler's looper, after this callback returns.
                    postStateChange(playWhenReady, state)
                    super.onPlayerStateChanged(playWhenReady, state)
                }
            }
    private val handler: Handler
    private val mediaSourceBuilder: MediaSourceBuilder

    fun getListeners() = listeners

    fun getInternalListener() = internalListener

    fun getPlaybackState(): PlaybackState {
        return playerController.snapshotPlaybackState()
    }

    fun release() {
        // Resetting the count makes the next prepare add the listener and build a player again;
        // the controller saves its position before releasing.
        startCount.set(0)
        playerController.removeListener(playerStateListener)
        playerController.release()
        handler.removeCallbacksAndMessages(null)
    }

    fun addListener(playerListener: PlayerListener?) {
        if (playerListener != null) {
            listeners.add(playerListener)
        }
    }

    fun removeListener(playerListener: PlayerListener) {
        listeners.remove(playerListener)
    }

    /**
     * Later calls only pass the state to restorePlaybackState, which seeks the player that is
     * already prepared; a null state seeks again to the stored point.
     */
    fun prepare(playbackState: PlaybackState?) {
        if (startCount.getAndIncrement() == 0) {
            playerController.addListener(playerStateListener)
            try {
                playerController.prepare(mediaSourceBuilder)
            } catch (e: ParserException) {
                e.printStackTrace()
            }
        }
        playerController.restorePlaybackState(playbackState)
    }

    protected fun postStateChange(playWhenReady: Boolean, state: Int) {
        handler.obtainMessage(state, playWhenReady).sendToTarget()
    }

    init {
        // Referencing the companion makes sure its initializer, which sets the CookieManager
        // policy, has run before the controller exists.
        PlayerController.PlaybackErrors
        val context = playerHost.getPlayerView().context
        mediaSourceBuilder = MediaSourceBuilder(context, uri, false)
        // message.what carries the player state, message.obj the play-when-ready flag
        handler = Handler(Handler.Callback { message ->
            val state = message.obj as Boolean
            // State 2 is reported as a pause, state 3 as play or ready depending on the flag, and
            // state 4 as a completed seek; any other state is dropped.
            when(message.what) {
                2 -> {
                    internalListener.onPause()
                    listeners.forEach { it.onPause() }
                }
                3 -> {
                    if (state) {
                        internalListener.onPlay()
                    } else {
                        internalListener.onReady()
                    }
                    listeners.forEach { if (state) it.onPlay() else it.onReady() }
                }
                4 -> {
                    internalListener.onSeekCompleted()
                    listeners.forEach { it.onSeekCompleted() }
                }
            }
            return@Callback true
        })
        // The host's view must be a SimpleExoPlayerView, or this cast throws ClassCastException.
        playerController = PlayerController(playerHost.getPlayerView() as SimpleExoPlayerView)
    }
}
