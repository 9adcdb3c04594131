/*
 * Marker event with no fields of its own; MessageTypes maps it to the removeParticipants event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class RemoveParticipantsEvent extends EventMessage {
}
