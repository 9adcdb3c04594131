package com.melbevex.sdk.call;

/**
 * The Melbevex endpoint interface.
 */
public interface Endpoint {

    /**
     * Get the unique identifier assigned to the current endpoint
     */
    String getId();

    /**
     * Get the user name assigned to the current endpoint
     */
    String getUsername();

    /**
     * Get the display name assigned to the current endpoint
     */
    String getDisplayName();

    /**
     * Get the SIP URI assigned to the current endpoint
     */
    String getSipUri();

    /**
     * Set the listener for Endpoint events
     */
    void setEndpointListener(EndpointListener endpointListener);
}
