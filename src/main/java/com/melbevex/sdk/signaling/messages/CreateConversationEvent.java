/*
 * Marker event with no fields of its own; MessageTypes maps it to the createConversation event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class CreateConversationEvent extends EventMessage {
}
