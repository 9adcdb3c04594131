// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2.ui;

/** Holder of the listener told when a player view's playback controls show or hide. */
public final class PlaybackControlView {
    /**
     * No instance can be made, unlike ExoPlayer's view class.
     */
    private PlaybackControlView() {
    }

    public interface VisibilityListener {
        /** visibility is View.VISIBLE or View.GONE. */
        void onVisibilityChange(int visibility);
    }
}
