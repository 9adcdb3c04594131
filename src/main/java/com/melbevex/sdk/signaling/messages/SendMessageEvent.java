/*
 * Marker event with no fields of its own; MessageTypes maps it to the sendMessage event label.
 */
package com.melbevex.sdk.signaling.messages;

public class SendMessageEvent extends EventMessage {
}
