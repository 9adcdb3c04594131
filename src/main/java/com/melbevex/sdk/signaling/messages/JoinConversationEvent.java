/*
 * Marker event with no fields of its own; MessageTypes maps it to the joinConversation event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class JoinConversationEvent extends EventMessage {
}
