package com.melbevex.sdk.messaging;

/**
 * A messaging event: the result of a request, or a notification from the cloud.
 */
public interface Event {

    /** The action that caused the event. */
    ActionType getAction();
}
