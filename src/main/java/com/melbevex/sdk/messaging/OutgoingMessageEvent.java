/*
 * Empty subtype of Event for outgoing messages, with a matching MessageVisitor overload.
 */
package com.melbevex.sdk.messaging;

public interface OutgoingMessageEvent extends Event {
}
