/*
 * Marker event with no fields of its own; MessageTypes maps it to the setStatus event label.
 */
package com.melbevex.sdk.signaling.messages;

public class SetStatusEvent extends EventMessage {
}
