/*
 * Marker event with no fields of its own; MessageTypes maps it to the subscribe event label.
 */
package com.melbevex.sdk.signaling.messages;

public class SubscribeEvent extends EventMessage {
}
