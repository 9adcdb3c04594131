package com.melbevex.sdk.stats;

/**
 * Local interface to handle SetSessionDescription request events
 */
public interface SetDescriptionCallback {
    /**
     * Triggered on set session description request completion
     */
    void onSetSuccess();

    /**
     * Triggered on set session description request error
     *
     * @param s error string
     */
    void onSetFailure(String s);
}
