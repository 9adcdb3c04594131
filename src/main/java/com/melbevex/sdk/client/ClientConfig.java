package com.melbevex.sdk.client;

import com.melbevex.sdk.call.VideoCodec;

/**
 * Class that contains the settings for the MelbevexClient
 */
public class ClientConfig {

    /**
     * Enable internal logging
     */
    public boolean enableLogging = true;

    /**
     * Enable reconnection mechanism
     */
    public boolean enableAutoReconnect = true;

    /**
     * Enable collection of statistics
     */
    public boolean enableStatistics = true;

    /**
     * Enable debug logging of messages transferred between client and Melbevex cloud
     */
    public boolean enableDebugLog = false;

    /**
     * {@link PermissionRequestPolicy See current policy for permissions request}
     */
    public PermissionRequestPolicy permissionRequestPolicy = PermissionRequestPolicy.REQUEST_ON_CALL_START;

    /**
     * Enable secure connection to Melbevex cloud
     */
    public boolean useSecureConnection = false;

    /**
     * Enable video for calls
     */
    public boolean enableVideo = true;

    /**
     * Preferred video codec for calls
     */
    public VideoCodec preferredVideoCodec = VideoCodec.VP8;

    /**
     * Enable push notifications
     */
    public boolean enablePushNotifications = true;

    /**
     * Connection timeout
     */
    public int connectionTimeout = 5000;

    /**
     * Server name where to connect, null for the default one
     */
    public String serverName = null;

}
