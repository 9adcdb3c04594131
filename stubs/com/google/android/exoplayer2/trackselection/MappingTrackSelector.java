// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2.trackselection;

/** Maps the tracks of the media to the player's renderers. */
public abstract class MappingTrackSelector {
    /**
     * Never assigned here, so getCurrentMappedTrackInfo always returns null, while ExoPlayer sets
     * it once tracks are selected.
     */
    private MappedTrackInfo currentMappedTrackInfo;

    /** The mapping of the last track selection, or null before tracks have been selected. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;
        private final int[] rendererSupport;

        MappedTrackInfo(int[] rendererTrackTypes, int[] rendererSupport) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererSupport = rendererSupport;
        }

        /** Best support any renderer of trackType has for its tracks; 0 when there is none. */
        public int getTrackTypeRendererSupport(int trackType) {
            int best = 0;
            for (int i = 0; i < rendererTrackTypes.length; i++) {
                if (rendererTrackTypes[i] == trackType) {
                    best = Math.max(best, rendererSupport[i]);
                }
            }
            return best;
        }
    }
}
