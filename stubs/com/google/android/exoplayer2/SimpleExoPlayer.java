// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player without renderers. prepare moves it to buffering and then ready (or reports a source
 * error for a local file that does not exist); the position is a clock that runs while the player
 * is ready and playWhenReady is set. Listener calls are posted to the looper of the thread that
 * created the player, as a real player does.
 */
public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final int DISCONTINUITY_REASON_SEEK = 1;

    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoRendererEventListener videoDebugListener;
    private AudioRendererEventListener audioDebugListener;

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    /** Position at clockStart; the clock runs only while ready and playWhenReady. */
    private long basePositionMs;
    private long clockStartMs;
    private boolean released;

    /**
     * Both arguments are ignored: unlike ExoPlayer, no renderers are built, no tracks are selected
     * and no playback thread is started.
     */
    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * These listeners are stored but never called, as no decoder runs; ExoPlayer forwards its
     * video and audio renderers' events to them.
     */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            basePositionMs = 0;
        } else {
            basePositionMs = getCurrentPosition();
        }
        clockStartMs = SystemClock.elapsedRealtime();
        final FileNotFoundException missing = missingLocalFile(mediaSource);
        if (missing != null) {
            setState(STATE_IDLE);
            final ExoPlaybackException error = new ExoPlaybackException(0, missing);
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                }
            });
            return;
        }
        // Nothing is loaded: the player turns ready on the next turn of the event looper and
        // reports no timeline, track or loading change, unlike ExoPlayer.
        setState(STATE_BUFFERING);
        final MediaSource prepared = mediaSource;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && SimpleExoPlayer.this.mediaSource == prepared && playbackState == STATE_BUFFERING) {
                    clockStartMs = SystemClock.elapsedRealtime();
                    setState(STATE_READY);
                }
            }
        });
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePositionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** Seeking moves the clock, so a prepared window is seekable. */
    public boolean isCurrentWindowSeekable() {
        return mediaSource != null && (playbackState == STATE_READY || playbackState == STATE_BUFFERING);
    }

    /**
     * With no media duration the position keeps growing and STATE_ENDED is never set, whereas
     * ExoPlayer stops at the end of the media and reports the ended state.
     */
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        return position;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        // TIME_UNSET gives 0 here, where ExoPlayer seeks to the window's default position.
        basePositionMs = positionMs == TIME_UNSET ? 0 : Math.max(0, positionMs);
        clockStartMs = SystemClock.elapsedRealtime();
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                }
                for (Player.EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
    }

    public void release() {
        released = true;
        basePositionMs = getCurrentPosition();
        playbackState = STATE_IDLE;
        mediaSource = null;
        eventHandler.removeCallbacksAndMessages(null);
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        final boolean whenReady = playWhenReady;
        final int state = playbackState;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(whenReady, state);
                }
            }
        });
    }

    /** A file: (or scheme-less) URI whose file is absent gives the source error to report. */
    private static FileNotFoundException missingLocalFile(MediaSource source) {
        if (!(source instanceof ExtractorMediaSource)) {
            return null;
        }
        Uri uri = ((ExtractorMediaSource) source).getUri();
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme)) {
            return null;
        }
        String path = uri.getPath();
        if (path == null || !new File(path).exists()) {
            return new FileNotFoundException(String.valueOf(path));
        }
        return null;
    }
}
