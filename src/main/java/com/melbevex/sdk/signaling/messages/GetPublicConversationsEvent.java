/*
 * Marker event with no fields of its own; MessageTypes maps it to the getPublicConversations event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class GetPublicConversationsEvent extends EventMessage {
}
