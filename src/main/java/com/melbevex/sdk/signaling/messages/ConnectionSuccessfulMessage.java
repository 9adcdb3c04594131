/*
 * Marker request with no params of its own; MessageTypes maps it to __connectionSuccessful.
 */
package com.melbevex.sdk.signaling.messages;

public class ConnectionSuccessfulMessage extends RequestMessage {
}
