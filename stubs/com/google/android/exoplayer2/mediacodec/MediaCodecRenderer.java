// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2.mediacodec;

/** Holder of the decoder set-up error that players report as a renderer error. */
public abstract class MediaCodecRenderer {
    private MediaCodecRenderer() {
    }

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        /** Name of the decoder that failed to start, or null if none was found. */
        public final String decoderName;

        /**
         * ExoPlayer builds this from the decoded Format and adds diagnostic info, while this stub
         * takes plain values.
         */
        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, String decoderName, Throwable cause) {
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
