/*
 * Marker event with no fields of its own; MessageTypes maps it to the leaveConversation event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class LeaveConversationEvent extends EventMessage {
}
