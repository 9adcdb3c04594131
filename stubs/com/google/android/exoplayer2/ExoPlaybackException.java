// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2;

import java.io.IOException;

/** An error reported through Player.EventListener.onPlayerError. type 0: source, 1: renderer. */
public final class ExoPlaybackException extends Exception {
    public final int type;

    /**
     * ExoPlayer builds these through createForSource or createForRenderer, and the renderer one
     * also records a renderer index.
     */
    ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /** The cause when type is 1 (renderer). */
    public Exception getRendererException() {
        if (type != 1) {
            throw new IllegalStateException();
        }
        return (Exception) getCause();
    }

    /** The cause when type is 0 (source). */
    public IOException getSourceException() {
        if (type != 0) {
            throw new IllegalStateException();
        }
        return (IOException) getCause();
    }
}
