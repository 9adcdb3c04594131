package com.melbevex.sdk.call;

/**
 * TrackId is an audio track identifier.
 */
public interface TrackId {

    /**
     * Get the string value of the {@link TrackId}.
     *
     * @return The string value.
     */
    String getId();
}
