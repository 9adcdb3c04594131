// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

/** Bandwidth meter fed by the transfers it listens to; no transfers happen in this stand-in. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    private final Handler eventHandler;
    /**
     * Only stored, while ExoPlayer's meter posts bandwidth samples to this listener through the
     * handler.
     */
    private final BandwidthMeter.EventListener eventListener;

    public DefaultBandwidthMeter(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}
