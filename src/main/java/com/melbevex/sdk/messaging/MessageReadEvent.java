package com.melbevex.sdk.messaging;

/**
 * A message was marked as read.
 */
public interface MessageReadEvent extends Event {
}
