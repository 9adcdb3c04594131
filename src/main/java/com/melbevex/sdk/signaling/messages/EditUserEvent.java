/*
 * Marker event with no fields of its own; MessageTypes maps it to the editUser event label.
 */
package com.melbevex.sdk.signaling.messages;

public class EditUserEvent extends EventMessage {
}
