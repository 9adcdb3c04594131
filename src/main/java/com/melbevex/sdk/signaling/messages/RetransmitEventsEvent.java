/*
 * Marker event with no fields of its own; MessageTypes maps it to the retransmitEvents event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class RetransmitEventsEvent extends EventMessage {
}
