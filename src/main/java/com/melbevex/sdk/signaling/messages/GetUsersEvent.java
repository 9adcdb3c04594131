/*
 * Marker event with no fields of its own; MessageTypes maps it to the getUsers event label.
 */
package com.melbevex.sdk.signaling.messages;

public class GetUsersEvent extends EventMessage {
}
