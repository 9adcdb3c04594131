package com.melbevex.sdk.messaging;

/**
 * A conversation as listed for the user: its read marker and counts.
 */
public interface ConversationSummary extends Event {
}
