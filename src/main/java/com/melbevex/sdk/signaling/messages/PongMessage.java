/*
 * Marker request with no params of its own; MessageTypes maps it to __pong.
 */
package com.melbevex.sdk.signaling.messages;

public class PongMessage extends RequestMessage {
}
