/*
 * Marker event with no fields of its own; MessageTypes maps it to the isRead event label.
 */
package com.melbevex.sdk.signaling.messages;

public class IsReadEvent extends EventMessage {
}
