/*
 * Marker event with no fields of its own; MessageTypes maps it to the editParticipants event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class EditParticipantsEvent extends EventMessage {
}
