/*
 * Marker event with no fields of its own; MessageTypes maps it to the addParticipants event label.
 */
package com.melbevex.sdk.signaling.messages;

public class AddParticipantsEvent extends EventMessage {
}
