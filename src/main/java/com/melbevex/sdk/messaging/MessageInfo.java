package com.melbevex.sdk.messaging;

/**
 * A message of a conversation, as delivered to subscribers.
 */
public interface MessageInfo {
}
