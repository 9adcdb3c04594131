/*
 * Holds a server's host, port, priority and region, which only the constructor sets; with private
 * fields and only getters, the values stay fixed after construction.
 */
package com.melbevex.sdk.client;

public class ServerInfo {

    private int port;
    private String host;
    /**
     * Stored as given: this class neither checks the priority nor sorts servers by it.
     */
    private int priority;
    private String region;

    public ServerInfo(int port, String host, int priority, String region) {
        this.port = port;
        this.host = host;
        this.priority = priority;
        this.region = region;
    }

    /**
     * Get server host
     */
    public String getHost() {
        return host;
    }

    /**
     * Get server port
     */
    public int getPort() {
        return port;
    }

    /**
     * Get server region
     */
    public String getRegion() {
        return region;
    }

    /**
     * Get server priority
     */
    public int getPriority() {
        return priority;
    }
}
