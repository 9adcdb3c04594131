package com.melbevex.sdk.messaging;

/**
 * A message was sent to a conversation.
 */
public interface MessageSentEvent extends Event {
}
