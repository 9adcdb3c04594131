package me.galmevan.app.util.player

import android.content.Context
import android.os.Handler
import android.view.Surface
import android.widget.Toast
import c.f.a.a.a0
import c.f.a.a.h0.n
import c.f.a.a.i_2
import c.f.a.a.k0.k_2
import c.f.a.a.k0.t
import c.f.a.a.m
import c.f.a.a.r
import c.f.a.a.u
import c.f.a.a.z
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.medupmessenger.R
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Owns one player bound to playerView. release and prepareSource may be called repeatedly, and
 * prepareSource reuses a player already attached to the view.
 */
class PlayerController @JvmOverloads constructor(
        private val playerView: SimpleExoPlayerView,
        private val extensionMode: Int = 0,
        private var shouldAutoPlay: Boolean = false
) {

    private var playbackState = PlaybackState()
    /**
     * The application context keeps toasts and this controller from holding the activity.
     */
    private val context: Context = playerView.context.applicationContext

    /**
     * Handler() binds to the calling thread's looper, so the controller must be built on a thread
     * that has one.
     */
    private val handler = Handler()

    private var player: z? = null
    private var eventListener: EventForwarder? = null
    private var trackSelector: c.f.a.a.j0.c_2? = null
    private var transferListener: c.f.a.a.k0.d_2? = null

    private var pendingPrepare: Boolean = false

    private var listeners: ArrayList<u.b_2>? = null

    private var mediaSourceBuilder: MediaSourceBuilder? = null

    private var videoDebugListener: VideoDebugListener? = null
    private var audioDebugListener: AudioDebugListener? = null

    fun getTransferListener(): c.f.a.a.k0.d_2? {
        return transferListener
    }

    fun getContext(): Context {
        return context
    }

    fun getListeners(): ArrayList<u.b_2>? {
        return listeners
    }

    fun isPendingPrepare(): Boolean {
        return pendingPrepare
    }

    /**
     * Saves first so the copy reflects the live player. A new object is returned so callers cannot
     * change the internal state.
     */
    fun snapshotPlaybackState(): PlaybackState {
        savePlaybackState()
        return PlaybackState(
                playbackState.getResumeWindow(),
                playbackState.getResumePosition()
        )
    }

    fun getPlayer(): z? {
        return player
    }

    fun getPlayerView(): SimpleExoPlayerView {
        return playerView
    }

    fun getTrackSelector(): c.f.a.a.j0.c_2? {
        return trackSelector
    }

    fun isPlaying(): Boolean {
        return player != null && player?.c()!!
    }

    /**
     * Order matters: state is read from the player before it is released, and the view is detached
     * before the reference is dropped. The listener list is kept, so listeners carry over to the
     * next prepare.
     */
    fun release() {
        // Drops any posted work so nothing runs against a released player.
        handler.removeCallbacksAndMessages(null)
        if (player != null) {
            // Keeps the player's current flag so the next player built in prepareSource is given
            // the same value.
            shouldAutoPlay = player?.c()!!
            savePlaybackState()
            player?.b(eventListener)
            player?.release()
            playerView.setPlayer(null)
            player = null
        }
        trackSelector = null
        transferListener = null
        eventListener = null
    }

    fun savePlaybackState() {
        // state 1 is the idle state
        if (player != null && player?.i() != 1) {
            if (player != null) {
                playbackState.setResumeWindow(player?.e()!!)
                // When the flag is false the position is stored as the unset marker. Otherwise a
                // negative position is clamped to 0.
                playbackState.setResumePosition(if (player?.d()!!) Math.max(0L, player?.p()!!) else -9223372036854775807L)
            }
        }
    }

    fun setPendingPrepare(pendingPrepare: Boolean) {
        this.pendingPrepare = pendingPrepare
    }

    fun removeListener(listener: u.b_2?) {
        if (listeners != null && listener != null) {
            listeners?.remove(listener)
        }
    }

    /**
     * A null state keeps the saved values. With a player and a known window they are applied at
     * once; otherwise they wait for the next prepareSource.
     */
    fun restorePlaybackState(state: PlaybackState?) {
        if (state != null) {
            playbackState.setResumeWindow(state.getResumeWindow())
            playbackState.setResumePosition(state.getResumePosition())
        }
        if (player != null && playbackState.getResumeWindow() != -1) {
            player?.a(playbackState.getResumeWindow(), playbackState.getResumePosition())
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice.
     */
    fun addListener(listener: u.b_2) {
        if (listeners == null) {
            listeners = ArrayList()
        }
        listeners?.add(listener)
    }

    fun resetPlaybackState() {
        playbackState.reset()
    }

    @Throws(r::class)
    fun prepare(builder: MediaSourceBuilder) {
        // The default transfer listener is bound to this controller's handler.
        prepare(builder, k_2(handler, null))
    }

    @Throws(r::class)
    fun prepare(builder: MediaSourceBuilder, listener: c.f.a.a.k0.d_2?) {
        // A listener that does not implement t makes this cast throw ClassCastException. A null
        // listener skips preparation entirely.
        val transfer = listener as t<in c.f.a.a.k0.g_2>?
        this.mediaSourceBuilder = builder
        // the enabled flag is read but not acted upon
        builder.isEnabled()
        if (transfer != null) {
            val mediaSource = builder.createMediaSource(transfer)
            prepareSource(mediaSource, listener, null)
        }
    }

    @Throws(r::class)
    fun prepareSource(mediaSource: c.f.a.a.h0.f_2, listener: c.f.a.a.k0.d_2?, drmSessionManager: c.f.a.a.d0.c_2<c.f.a.a.d0.e_2>?) {
        this.transferListener = listener
        if(eventListener == null) {
            eventListener = EventForwarder()
        }
        if (videoDebugListener == null) {
            videoDebugListener = VideoDebugListener()
        }
        if(audioDebugListener == null) {
            audioDebugListener = AudioDebugListener()
        }
        // A new player, track selector and event wiring are built only when the view has no
        // player.
        player = playerView.getPlayer()
        val needNewPlayer = player == null
        if(needNewPlayer) {
            val trackSelectionFactory = c.f.a.a.j0.a_2.a_3(listener)
            trackSelector = c.f.a.a.j0.c_2(trackSelectionFactory)
            player = i_2.a(c.f.a.a.f_2(context, drmSessionManager, extensionMode), trackSelector)
            player?.a(eventListener)
            player?.b(shouldAutoPlay)
            // A fresh player has never been given a source, so it must be prepared below.
            pendingPrepare = true
        }
        // Runs only for a new player or after an error set pendingPrepare. Otherwise the existing
        // player keeps its source and mediaSource is not used.
        if (needNewPlayer || pendingPrepare) {
            playerView.setPlayer(player)

            // Order: the saved window and position go to the player before the source does.
            val haveResumePosition = playbackState.getResumeWindow() != -1
            if (haveResumePosition) {
                player?.a(playbackState.getResumeWindow(), playbackState.getResumePosition())
            }
            player?.a(mediaSource, !haveResumePosition, false)
            pendingPrepare = false
        }
        // Debug listeners are attached on every call, including when the player was reused.
        player?.a(videoDebugListener)
        player?.a(audioDebugListener)
    }

    /**
     * Relays each player callback to listeners from the last index down to 0. The newest listener
     * hears first, and one that removes itself during the callback does not cause another to be
     * skipped.
     */
    private inner class EventForwarder: u.b_2 {

        override fun a(i: Int) {
            val listeners = listeners
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].a(i)
                        idx--
                    }
                }
            }
        }

        override fun b(i: Int) {
            if (isPendingPrepare()) {
                // While a re-prepare is pending, the position is saved so the next prepareSource
                // resumes from it.
                savePlaybackState()
            }
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].b(i)
                        idx--
                    }
                }
            }
        }

        override fun a(timeline: a0, manifest: Any?) {
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].a(timeline, manifest)
                        idx--
                    }
                }
            }
        }

        override fun b(enabled: Boolean) {
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].b(enabled)
                        idx--
                    }
                }
            }
        }

        override fun a(trackGroups: n, trackSelections: c.f.a.a.j0.g_2) {
            val mappedTrackInfo = getTrackSelector()?.a()
            if (mappedTrackInfo != null) {
                // renderer support 1: tracks of this type are unsupported
                if (mappedTrackInfo.b(2) == 1) {
                    Toast.makeText(getContext(), R.string.error_unsupported_video, Toast.LENGTH_SHORT).show()
                }
                if (mappedTrackInfo.b(1) == 1) {
                    Toast.makeText(getContext(), R.string.error_unsupported_audio, Toast.LENGTH_SHORT).show()
                }
            }
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].a(trackGroups, trackSelections)
                        idx--
                    }
                }
            }
        }

        override fun a(loading: Boolean) {
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].a(loading)
                        idx--
                    }
                }
            }
        }

        override fun a(playWhenReady: Boolean, state: Int) {
            // states 2 and 3 are buffering and ready
            val keepScreenOn = isPlaying() && (state >= 2 && state <= 3)
            getPlayerView().setKeepScreenOn(keepScreenOn)
            // state 4: playback ended
            if (state == 4) {
                // On end the player is given false and position 0, so it is left rewound rather
                // than at the end.
                val player = getPlayer()
                if (player != null) {
                    player.b(false)
                    player.a(0L)
                }
            }
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].a(playWhenReady, state)
                        idx--
                    }
                }
            }
        }

        /**
         * Only the renderer error shape handled here produces a toast. Every error is still
         * relayed to listeners.
         */
        override fun a(error: c.f.a.a.g_2) {
            var errorString: String? = null
            // type 1: error raised by a renderer
            if (error.a == 1) {
                val cause = error.a()
                if (cause is c.f.a.a.f0.b_2.a_2) {
                    // The message follows the cause: a failed decoder query, a missing secure
                    // decoder, a missing decoder, or, when c_4 is set, a failed instantiation.
                    if (cause.c_4 == null) {
                        if (cause.cause is c.f.a.a.f0.d_2.c_2) {
                            errorString = getContext().getString(R.string.error_querying_decoders)
                        } else if (cause.b) {
                            errorString =
                                    getContext().getString(R.string.error_no_secure_decoder, cause.a)
                        } else {
                            errorString = getContext().getString(R.string.error_no_decoder, cause.a)
                        }
                    } else {
                        errorString = getContext().getString(R.string.error_instantiating_decoder, cause.c_4)
                    }
                }
            }
            if (errorString != null) {
                Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show()
            }
            // Marks the player for re-preparation so the next prepareSource passes the source
            // again.
            setPendingPrepare(true)
            if(checkSourceError(error)) {
                resetPlaybackState()
                try {
                    val mediaSourceBuilder = mediaSourceBuilder
                    if (mediaSourceBuilder != null) {
                        prepare(mediaSourceBuilder, getTransferListener())
                    }
                } catch (e: r) {
                    e.printStackTrace()
                }
            } else {
                // Saves the position so the re-prepare resumes where the error occurred.
                savePlaybackState()
            }
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if(idx > 0) {
                    idx--
                    while (idx >= 0) {
                            listeners[idx].a(error)
                        idx--
                    }
                }
            }
        }

        override fun a(parameters: c.f.a.a.t) {
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size
                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].a(parameters)
                        idx--
                    }
                }
            }
        }

        override fun a() {
            val listeners = getListeners()
            if(listeners != null) {
                var idx = listeners.size
                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                            listeners[idx].a()
                        idx--
                    }
                }
            }
        }
    }


    /**
     * Only the decoder name is logged; every other callback is ignored.
     */
    private class VideoDebugListener: c.f.a.a.m0.g_2 {
        override fun a(width: Int, height: Int, rotation: Int, ratio: Float) {}

        override fun a(decoderName: String?, initializedAt: Long, initializationDuration: Long) {
            l.a.a_2.b("video decoder name : %s", decoderName)
        }

        override fun a(surface: Surface?) {}

        override fun d(counters: c.f.a.a.c0.d_2?) {}

        override fun c(counters: c.f.a.a.c0.d_2?) {}

        override fun a(format: m?) {}


        override fun a(count: Int, elapsed: Long) {}
    }

    private class AudioDebugListener: c.f.a.a.b0.e_2 {

        override fun a(bufferSize: Int, bufferDuration: Long, elapsedSinceLastFeed: Long) {}

        override fun b(counters: c.f.a.a.c0.d_2?) {}

        override fun b(format: m?) {}

        override fun b(decoderName: String?, initializedAt: Long, initializationDuration: Long) {
            l.a.a_2.b("audio decoder name: %s", decoderName)
        }

        override fun a(counters: c.f.a.a.c0.d_2?) {}

        override fun a(sessionId: Int) {}
    }

    companion object PlaybackErrors {
        /**
         * Created and configured once, when the companion is first touched. The policy accepts
         * cookies only from the original server.
         */
        private val cookieManager: CookieManager = CookieManager()

        init {
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }

        // Walks the cause chain of a source error (type 0) but never reports it as recoverable.
        private fun checkSourceError(error: c.f.a.a.g_2): Boolean {
            if (error.a == 0) {
                var throwable: Throwable? = error.b()
                while (throwable != null) {
                    throwable = throwable.cause
                }
            }
            return false
        }
    }

    /**
     * Each callback is relayed only when listener is non-null; otherwise it does nothing.
     * Subclasses override single callbacks and call super.
     */
    open class ForwardingListener: u.b_2 {

        private var listener: u.b_2? = null

        override fun a(i: Int) {
            listener?.a(i)
        }

        override fun b(i: Int) {
            listener?.b(i)
        }

        override fun a(timeline: a0, manifest: Any?) {
            listener?.a(timeline, manifest)
        }

        override fun b(enabled: Boolean) {
            listener?.b(enabled)
        }

        override fun a(trackGroups: n, trackSelections: c.f.a.a.j0.g_2) {
            listener?.a(trackGroups, trackSelections)
        }

        override fun a(loading: Boolean) {
            listener?.a(loading)
        }

        override fun a(playWhenReady: Boolean, state: Int) {
            listener?.a(playWhenReady, state)
        }

        override fun a(error: c.f.a.a.g_2) {
            listener?.a(error)
        }

        override fun a() {
            listener?.a()
        }

        override fun a(parameters: c.f.a.a.t) {
            listener?.a(parameters)
        }

    }
}
