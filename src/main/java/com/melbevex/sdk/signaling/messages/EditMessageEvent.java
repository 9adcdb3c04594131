/*
 * Marker event with no fields of its own; MessageTypes maps it to the editMessage event label.
 */
package com.melbevex.sdk.signaling.messages;

public class EditMessageEvent extends EventMessage {
}
