/*
 * Marker event with no fields of its own; MessageTypes maps it to the getConversation event label.
 */
package com.melbevex.sdk.signaling.messages;

public class GetConversationEvent extends EventMessage {
}
