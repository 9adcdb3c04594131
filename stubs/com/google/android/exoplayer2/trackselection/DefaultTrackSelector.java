// Stand-in for ExoPlayer 2 (old 2.6-era API; the registry only serves 2.19, another API): only the members this app calls. No decoding: state, listeners and position only.
package com.google.android.exoplayer2.trackselection;

/**
 * Track selector of a player. The stand-in player has no renderers, so no selection is made and
 * getCurrentMappedTrackInfo stays null.
 */
public class DefaultTrackSelector extends MappingTrackSelector {
    final AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
