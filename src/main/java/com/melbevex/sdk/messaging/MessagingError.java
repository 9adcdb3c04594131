/*
 * Only adds a numeric code to the action every event carries.
 */
package com.melbevex.sdk.messaging;

/**
 * A failed messaging request: the action that failed and the error code.
 */
public interface MessagingError extends Event {

    int getCode();
}
