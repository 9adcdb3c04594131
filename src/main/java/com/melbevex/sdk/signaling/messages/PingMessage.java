/*
 * Marker request with no params of its own; MessageTypes maps it to __ping.
 */
package com.melbevex.sdk.signaling.messages;

public class PingMessage extends RequestMessage {
}
