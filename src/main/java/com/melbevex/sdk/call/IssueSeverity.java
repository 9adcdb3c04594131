package com.melbevex.sdk.call;

/**
 * The severity level of a call quality issue.
 * @see CallIssue
 */
public enum IssueSeverity {

    /**
     * severity level could not be determined for the issue
     */
    NONE,
    /**
     * an issue which has a low priority for the user, although it could affect the call quality
     */
    MINOR,
    /**
     * an issue that may severely affect the user experience
     */
    MAJOR,
    /**
     * an issue that has made the communication impossible i.e. nullified communication
     */
    CRITICAL
}
