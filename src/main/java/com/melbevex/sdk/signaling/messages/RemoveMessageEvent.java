/*
 * Marker event with no fields of its own; MessageTypes maps it to the removeMessage event label.
 */
package com.melbevex.sdk.signaling.messages;

public class RemoveMessageEvent extends EventMessage {
}
