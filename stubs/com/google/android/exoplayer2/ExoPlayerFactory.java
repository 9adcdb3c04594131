// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** A new player that reports to the looper of the calling thread (the main looper if none). */
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(renderersFactory, trackSelector);
    }
}
