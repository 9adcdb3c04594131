// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/** A plain media file (mp4, webm, ...) at a URI, read through a data source factory. */
public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Listener for load errors of the source. */
    public interface EventListener {
    }

    /** Nothing is read here, so the data source and extractors are only accepted. */
    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public Factory setExtractorsFactory(DefaultExtractorsFactory extractorsFactory) {
            return this;
        }

        /**
         * The handler, listener and factories are dropped here; ExoPlayer would report load errors
         * to that listener on that handler.
         */
        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler, EventListener eventListener) {
            return new ExtractorMediaSource(uri);
        }
    }
}
