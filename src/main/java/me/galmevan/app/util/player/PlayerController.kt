/*
 * Wraps a SimpleExoPlayer bound to a SimpleExoPlayerView. prepare builds a media source from a
 * MediaSourceBuilder, and prepareSource creates or reuses the view's player, seeks to the saved
 * resume point and prepares it. One PlaybackState records window and position across release and
 * re-prepare; savePlaybackState fills it from the live player and restorePlaybackState fills it
 * from the caller. Player events go through an inner forwarder that shows error toasts, keeps the
 * screen on during playback and rewinds ended playback. The forwarder then relays each event to
 * the registered listeners, last added first. The pendingPrepare flag, set for a new player or
 * after an error, decides whether prepareSource prepares again.
 */
package me.galmevan.app.util.player

import android.content.Context
import android.os.Handler
import android.view.Surface
import android.widget.Toast
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.medupmessenger.R
import java.net.CookieManager
import java.net.CookiePolicy

class PlayerController @JvmOverloads constructor(
        private val playerView: SimpleExoPlayerView,
        private val extensionMode: Int = 0,
        private var shouldAutoPlay: Boolean = false
) {

    /**
     * Owned by the controller; callers get copies from snapshotPlaybackState and change it only
     * through restorePlaybackState and resetPlaybackState.
     */
    private var playbackState = PlaybackState()
    /**
     * The application context, which outlives the view's own context, is used for toasts and error
     * strings.
     */
    private val context: Context = playerView.context.applicationContext

    /**
     * Made on the constructing thread's Looper; prepare gives it to the default bandwidth meter,
     * and release clears everything posted on it.
     */
    private val handler = Handler()

    private var player: SimpleExoPlayer? = null
    private var eventListener: EventForwarder? = null
    private var trackSelector: com.google.android.exoplayer2.trackselection.DefaultTrackSelector? = null
    private var transferListener: com.google.android.exoplayer2.upstream.BandwidthMeter? = null

    /**
     * True after a new player is created or after an error; the next prepareSource then attaches
     * the view, seeks and prepares even when the view already had a player.
     */
    private var pendingPrepare: Boolean = false

    /**
     * Created by the first addListener; until then it is null and the forwarder relays nothing.
     */
    private var listeners: ArrayList<Player.EventListener>? = null

    private var mediaSourceBuilder: MediaSourceBuilder? = null

    private var videoDebugListener: VideoDebugListener? = null
    private var audioDebugListener: AudioDebugListener? = null

    fun getTransferListener(): com.google.android.exoplayer2.upstream.BandwidthMeter? {
        return transferListener
    }

    fun getContext(): Context {
        return context
    }

    fun getListeners(): ArrayList<Player.EventListener>? {
        return listeners
    }

    fun isPendingPrepare(): Boolean {
        return pendingPrepare
    }

    /**
     * Saves the live position first so the copy reflects the player now; the copy is a new object,
     * so changes by the caller never reach the controller's own state.
     */
    fun snapshotPlaybackState(): PlaybackState {
        savePlaybackState()
        return PlaybackState(
                playbackState.getResumeWindow(),
                playbackState.getResumePosition()
        )
    }

    fun getPlayer(): SimpleExoPlayer? {
        return player
    }

    fun getPlayerView(): SimpleExoPlayerView {
        return playerView
    }

    fun getTrackSelector(): com.google.android.exoplayer2.trackselection.DefaultTrackSelector? {
        return trackSelector
    }

    fun isPlaying(): Boolean {
        // Reads the player's play-when-ready flag, so it is true while buffering with playback
        // requested, not only while frames advance.
        return player != null && player?.getPlayWhenReady()!!
    }

    fun release() {
        // Drops pending messages on the controller's handler before the player goes away.
        handler.removeCallbacksAndMessages(null)
        if (player != null) {
            // Remembered so the next prepareSource starts the new player in the same play or pause
            // mode.
            shouldAutoPlay = player?.getPlayWhenReady()!!
            // Must run before the player is released, because only the live player can report its
            // window and position.
            savePlaybackState()
            player?.removeListener(eventListener)
            player?.release()
            // Detaching the view means the next prepareSource finds no player on it and builds a
            // new one.
            playerView.setPlayer(null)
            player = null
        }
        trackSelector = null
        transferListener = null
        eventListener = null
    }

    /**
     * Does nothing without a player or while it is idle, which leaves the last saved point in
     * place.
     */
    fun savePlaybackState() {
        // state 1 is the idle state
        if (player != null && player?.getPlaybackState() != 1) {
            if (player != null) {
                playbackState.setResumeWindow(player?.getCurrentWindowIndex()!!)
                // If the window cannot be seeked, the position is stored as unset; a negative
                // reading such as -40 is clamped to 0.
                playbackState.setResumePosition(if (player?.isCurrentWindowSeekable()!!) Math.max(0L, player?.getCurrentPosition()!!) else -9223372036854775807L)
            }
        }
    }

    fun setPendingPrepare(pendingPrepare: Boolean) {
        this.pendingPrepare = pendingPrepare
    }

    /**
     * A null listener, or one that was never added, leaves the list unchanged.
     */
    fun removeListener(listener: Player.EventListener?) {
        if (listeners != null && listener != null) {
            listeners?.remove(listener)
        }
    }

    /**
     * A null state keeps the stored point. Without a player the point is only stored, and
     * prepareSource seeks to it later; with a player the seek happens now, unless the window is
     * unset (-1).
     */
    fun restorePlaybackState(state: PlaybackState?) {
        if (state != null) {
            playbackState.setResumeWindow(state.getResumeWindow())
            playbackState.setResumePosition(state.getResumePosition())
        }
        if (player != null && playbackState.getResumeWindow() != -1) {
            player?.seekTo(playbackState.getResumeWindow(), playbackState.getResumePosition())
        }
    }

    /**
     * Duplicates are allowed and would receive each event once per entry.
     */
    fun addListener(listener: Player.EventListener) {
        if (listeners == null) {
            listeners = ArrayList()
        }
        listeners?.add(listener)
    }

    fun resetPlaybackState() {
        playbackState.reset()
    }

    @Throws(ParserException::class)
    fun prepare(builder: MediaSourceBuilder) {
        // A fresh DefaultBandwidthMeter serves both as the meter for adaptive track selection and,
        // through the cast in the overload, as the data sources' transfer listener.
        prepare(builder, DefaultBandwidthMeter(handler, null))
    }

    @Throws(ParserException::class)
    fun prepare(builder: MediaSourceBuilder, listener: com.google.android.exoplayer2.upstream.BandwidthMeter?) {
        // A null meter makes transfer null, so nothing is prepared, while a meter that does not
        // implement TransferListener throws ClassCastException. The builder is kept so the error
        // handler can rebuild the same source.
        val transfer = listener as TransferListener<in com.google.android.exoplayer2.upstream.DataSource>?
        this.mediaSourceBuilder = builder
        // the enabled flag is read but not acted upon
        builder.isEnabled()
        if (transfer != null) {
            // A type other than plain media makes createMediaSource throw IllegalStateException,
            // which is not caught here.
            val mediaSource = builder.createMediaSource(transfer)
            prepareSource(mediaSource, listener, null)
        }
    }

    @Throws(ParserException::class)
    fun prepareSource(mediaSource: com.google.android.exoplayer2.source.MediaSource, listener: com.google.android.exoplayer2.upstream.BandwidthMeter?, drmSessionManager: com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto>?) {
        // Stored so that a re-prepare after an error can reuse the same meter through
        // getTransferListener.
        this.transferListener = listener
        // The forwarder and both debug listeners are created once and reused for every later
        // player.
        if(eventListener == null) {
            eventListener = EventForwarder()
        }
        if (videoDebugListener == null) {
            videoDebugListener = VideoDebugListener()
        }
        if(audioDebugListener == null) {
            audioDebugListener = AudioDebugListener()
        }
        // Reuses any player the view already holds; in that case no track selector is made and the
        // forwarder is not added to it here.
        player = playerView.getPlayer()
        val needNewPlayer = player == null
        if(needNewPlayer) {
            val trackSelectionFactory = com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(listener)
            trackSelector = com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory)
            // The renderers factory gets the optional DRM session manager and the extension mode
            // passed to the constructor.
            player = ExoPlayerFactory.newSimpleInstance(com.google.android.exoplayer2.DefaultRenderersFactory(context, drmSessionManager, extensionMode), trackSelector)
            player?.addListener(eventListener)
            player?.setPlayWhenReady(shouldAutoPlay)
            // Forces the prepare block below for every new player.
            pendingPrepare = true
        }
        if (needNewPlayer || pendingPrepare) {
            playerView.setPlayer(player)

            val haveResumePosition = playbackState.getResumeWindow() != -1
            if (haveResumePosition) {
                player?.seekTo(playbackState.getResumeWindow(), playbackState.getResumePosition())
            }
            // With a saved point of window 2 at 5000 ms, the player seeks there and is prepared
            // with resetPosition false, so the seek is kept; with no saved window it resets to the
            // default position.
            player?.prepare(mediaSource, !haveResumePosition, false)
            pendingPrepare = false
        }
        // The debug listeners are set on every call, whether or not the player was new or prepared
        // again.
        player?.setVideoDebugListener(videoDebugListener)
        player?.setAudioDebugListener(audioDebugListener)
    }

    /**
     * Receives the events of each player the controller creates and relays them to the
     * controller's listeners by index, from the last to the first. A listener that removes itself
     * during its callback therefore neither throws nor makes the loop skip the rest. Several
     * callbacks act on the controller before relaying.
     */
    private inner class EventForwarder: Player.EventListener {

        override fun onRepeatModeChanged(i: Int) {
            val listeners = listeners
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].onRepeatModeChanged(i)
                        idx--
                    }
                }
            }
        }

        override fun onPositionDiscontinuity(i: Int) {
            // The point is saved on a position jump only while pendingPrepare is true, which is
            // after a new player or an error.
            if (isPendingPrepare()) {
                savePlaybackState()
            }
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].onPositionDiscontinuity(i)
                        idx--
                    }
                }
            }
        }

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?) {
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].onTimelineChanged(timeline, manifest)
                        idx--
                    }
                }
            }
        }

        override fun onShuffleModeEnabledChanged(enabled: Boolean) {
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].onShuffleModeEnabledChanged(enabled)
                        idx--
                    }
                }
            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: com.google.android.exoplayer2.trackselection.TrackSelectionArray) {
            // The track selector is null when the view's player was reused or after release, so
            // the support checks are skipped then.
            val mappedTrackInfo = getTrackSelector()?.getCurrentMappedTrackInfo()
            if (mappedTrackInfo != null) {
                // renderer support 1: tracks of this type are unsupported
                if (mappedTrackInfo.getTrackTypeRendererSupport(2) == 1) {
                    Toast.makeText(getContext(), R.string.error_unsupported_video, Toast.LENGTH_SHORT).show()
                }
                if (mappedTrackInfo.getTrackTypeRendererSupport(1) == 1) {
                    Toast.makeText(getContext(), R.string.error_unsupported_audio, Toast.LENGTH_SHORT).show()
                }
            }
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].onTracksChanged(trackGroups, trackSelections)
                        idx--
                    }
                }
            }
        }

        override fun onLoadingChanged(loading: Boolean) {
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].onLoadingChanged(loading)
                        idx--
                    }
                }
            }
        }

        /**
         * The screen stays on only while play is requested and the state is buffering or ready.
         * For example, playing at state 3 keeps it on, while paused at 3 or any state 4 lets it
         * turn off. isPlaying reads the player's current flag, not the playWhenReady argument.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
            // states 2 and 3 are buffering and ready
            val keepScreenOn = isPlaying() && (state >= 2 && state <= 3)
            getPlayerView().setKeepScreenOn(keepScreenOn)
            // state 4: playback ended
            if (state == 4) {
                // Ended playback is paused and rewound to the start of the current window before
                // the listeners hear state 4.
                val player = getPlayer()
                if (player != null) {
                    player.setPlayWhenReady(false)
                    player.seekTo(0L)
                }
            }
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].onPlayerStateChanged(playWhenReady, state)
                        idx--
                    }
                }
            }
        }

        /**
         * Only renderer errors caused by a decoder initialization failure produce a toast; every
         * other error shows nothing.
         */
        override fun onPlayerError(error: com.google.android.exoplayer2.ExoPlaybackException) {
            var errorString: String? = null
            // type 1: error raised by a renderer
            if (error.type == 1) {
                val cause = error.getRendererException()
                if (cause is com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                    // The message follows the cause: a failed decoder query, a missing secure
                    // decoder, a missing decoder, or, when decoderName is set, a failed instantiation.
                    if (cause.decoderName == null) {
                        if (cause.cause is com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException) {
                            errorString = getContext().getString(R.string.error_querying_decoders)
                        } else if (cause.secureDecoderRequired) {
                            errorString =
                                    getContext().getString(R.string.error_no_secure_decoder, cause.mimeType)
                        } else {
                            errorString = getContext().getString(R.string.error_no_decoder, cause.mimeType)
                        }
                    } else {
                        errorString = getContext().getString(R.string.error_instantiating_decoder, cause.decoderName)
                    }
                }
            }
            if (errorString != null) {
                Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show()
            }
            // Marks a re-prepare as due, so the next prepareSource prepares the existing player
            // again and position jumps save the point.
            setPendingPrepare(true)
            // When checkSourceError reports true, the saved point is dropped and the stored
            // builder rebuilds the source with the stored meter; otherwise the current point is
            // saved for a later re-prepare.
            if(checkSourceError(error)) {
                resetPlaybackState()
                try {
                    val mediaSourceBuilder = mediaSourceBuilder
                    if (mediaSourceBuilder != null) {
                        // A null stored meter makes prepare do nothing, because the cast then
                        // yields null.
                        prepare(mediaSourceBuilder, getTransferListener())
                    }
                } catch (e: ParserException) {
                    // The exception is only printed, and the listeners below still receive the
                    // error.
                    e.printStackTrace()
                }
            } else {
                savePlaybackState()
            }
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size

                if(idx > 0) {
                    idx--
                    while (idx >= 0) {
                            listeners[idx].onPlayerError(error)
                        idx--
                    }
                }
            }
        }

        override fun onPlaybackParametersChanged(parameters: com.google.android.exoplayer2.PlaybackParameters) {
            val listeners = getListeners()
            if (listeners != null) {
                var idx = listeners.size
                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                        listeners[idx].onPlaybackParametersChanged(parameters)
                        idx--
                    }
                }
            }
        }

        override fun onSeekProcessed() {
            val listeners = getListeners()
            if(listeners != null) {
                var idx = listeners.size
                if (idx > 0) {
                    idx--
                    while (idx >= 0) {
                            listeners[idx].onSeekProcessed()
                        idx--
                    }
                }
            }
        }
    }


    /**
     * Logs the video decoder's name at error level through Timber and ignores every other video
     * renderer event.
     */
    private class VideoDebugListener: com.google.android.exoplayer2.video.VideoRendererEventListener {
        override fun onVideoSizeChanged(width: Int, height: Int, rotation: Int, ratio: Float) {}

        override fun onVideoDecoderInitialized(decoderName: String?, initializedAt: Long, initializationDuration: Long) {
            timber.log.Timber.e("video decoder name : %s", decoderName)
        }

        override fun onRenderedFirstFrame(surface: Surface?) {}

        override fun onVideoEnabled(counters: com.google.android.exoplayer2.decoder.DecoderCounters?) {}

        override fun onVideoDisabled(counters: com.google.android.exoplayer2.decoder.DecoderCounters?) {}

        override fun onVideoInputFormatChanged(format: Format?) {}


        override fun onDroppedFrames(count: Int, elapsed: Long) {}
    }

    /**
     * Logs the audio decoder's name at error level through Timber and ignores every other audio
     * renderer event.
     */
    private class AudioDebugListener: com.google.android.exoplayer2.audio.AudioRendererEventListener {

        override fun onAudioSinkUnderrun(bufferSize: Int, bufferDuration: Long, elapsedSinceLastFeed: Long) {}

        override fun onAudioEnabled(counters: com.google.android.exoplayer2.decoder.DecoderCounters?) {}

        override fun onAudioInputFormatChanged(format: Format?) {}

        override fun onAudioDecoderInitialized(decoderName: String?, initializedAt: Long, initializationDuration: Long) {
            timber.log.Timber.e("audio decoder name: %s", decoderName)
        }

        override fun onAudioDisabled(counters: com.google.android.exoplayer2.decoder.DecoderCounters?) {}

        override fun onAudioSessionId(sessionId: Int) {}
    }

    /**
     * Holds a CookieManager whose policy is set once when the companion initializes. PlayerSession
     * references the companion before it builds a controller. Also holds the source error check.
     */
    companion object PlaybackErrors {
        private val cookieManager: CookieManager = CookieManager()

        init {
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }

        // Walks the cause chain of a source error (type 0) but never reports it as recoverable.
        private fun checkSourceError(error: com.google.android.exoplayer2.ExoPlaybackException): Boolean {
            if (error.type == 0) {
                var throwable: Throwable? = error.getSourceException()
                while (throwable != null) {
                    throwable = throwable.cause
                }
            }
            return false
        }
    }

    /**
     * Passes each Player event on to the held listener when one is set. Subclasses override one
     * callback and call super to keep the pass-through, as PlayerSession does for state changes.
     */
    open class ForwardingListener: Player.EventListener {

        private var listener: Player.EventListener? = null

        override fun onRepeatModeChanged(i: Int) {
            listener?.onRepeatModeChanged(i)
        }

        override fun onPositionDiscontinuity(i: Int) {
            listener?.onPositionDiscontinuity(i)
        }

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?) {
            listener?.onTimelineChanged(timeline, manifest)
        }

        override fun onShuffleModeEnabledChanged(enabled: Boolean) {
            listener?.onShuffleModeEnabledChanged(enabled)
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: com.google.android.exoplayer2.trackselection.TrackSelectionArray) {
            listener?.onTracksChanged(trackGroups, trackSelections)
        }

        override fun onLoadingChanged(loading: Boolean) {
            listener?.onLoadingChanged(loading)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
            listener?.onPlayerStateChanged(playWhenReady, state)
        }

        override fun onPlayerError(error: com.google.android.exoplayer2.ExoPlaybackException) {
            listener?.onPlayerError(error)
        }

        override fun onSeekProcessed() {
            listener?.onSeekProcessed()
        }

        override fun onPlaybackParametersChanged(parameters: com.google.android.exoplayer2.PlaybackParameters) {
            listener?.onPlaybackParametersChanged(parameters)
        }

    }
}
