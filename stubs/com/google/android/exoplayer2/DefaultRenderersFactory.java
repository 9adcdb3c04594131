// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/** Settings for the renderers a player gets; the stand-in player has none. */
public class DefaultRenderersFactory {
    final Context context;
    final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    final int extensionRendererMode;

    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode) {
        this.context = context;
        this.drmSessionManager = drmSessionManager;
        this.extensionRendererMode = extensionRendererMode;
    }
}
