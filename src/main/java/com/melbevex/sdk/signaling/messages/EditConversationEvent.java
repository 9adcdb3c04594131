/*
 * Marker event with no fields of its own; MessageTypes maps it to the editConversation event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class EditConversationEvent extends EventMessage {
}
