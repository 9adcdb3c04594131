/*
 * Marker request with no params of its own; MessageTypes maps it to __connectionFailed.
 */
package com.melbevex.sdk.signaling.messages;

public class ConnectionFailedMessage extends RequestMessage {
}
