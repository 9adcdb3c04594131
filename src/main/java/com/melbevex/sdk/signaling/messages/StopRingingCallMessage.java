/*
 * Marker call message with no params of its own; MessageTypes maps it to stopRinging.
 */
package com.melbevex.sdk.signaling.messages;

public class StopRingingCallMessage extends CallMessage {
}
