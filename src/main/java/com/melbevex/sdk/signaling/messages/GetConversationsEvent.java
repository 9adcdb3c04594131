/*
 * Marker event with no fields of its own; MessageTypes maps it to the getConversations event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class GetConversationsEvent extends EventMessage {
}
