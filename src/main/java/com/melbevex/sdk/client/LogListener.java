package com.melbevex.sdk.client;

/**
 * The interface provides callbacks when new element is added to log.
 *
 */
public interface LogListener {
    /**
     * Called when new log message was received.
     * @param logLevel indicates detail degree of log messages
     * @param message log message
     */
    void onLog(LogLevel logLevel, String message);
}
