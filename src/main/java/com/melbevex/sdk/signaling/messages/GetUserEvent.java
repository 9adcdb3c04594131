/*
 * Marker event with no fields of its own; MessageTypes maps it to the getUser event label.
 */
package com.melbevex.sdk.signaling.messages;

public class GetUserEvent extends EventMessage {
}
