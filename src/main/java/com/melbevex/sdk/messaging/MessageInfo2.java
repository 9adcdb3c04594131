package com.melbevex.sdk.messaging;

/**
 * A user of the messaging service, as returned by a user request.
 */
public interface MessageInfo2 extends Event {
}
