package com.melbevex.sdk.messaging;

/**
 * A message or subscription was removed.
 */
public interface MessageDeletedEvent extends Event {
}
