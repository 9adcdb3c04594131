package com.melbevex.sdk.messaging;

/**
 * Participants or drafts of a conversation changed (a list of ids).
 */
public interface MessageDraftEvent extends Event {
}
