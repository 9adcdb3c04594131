package com.melbevex.sdk.client;

/**
 * Constants run from most to least detailed, so ordinal order follows detail.
 */
public enum LogLevel {

    /**
     * Most detailed log
     */
    VERBOSE,

    /**
     * Debug log
     */
    DEBUG,

    /**
     * Info log
     */
    INFO,

    /**
     * Warning log
     */
    WARNING,

    /**
     * Fewest events log
     */
    ERROR
}
