// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2;

/** Format of a decoded track; no decoders run here, so none is ever reported. */
public final class Format {
    private Format() {
    }
}
