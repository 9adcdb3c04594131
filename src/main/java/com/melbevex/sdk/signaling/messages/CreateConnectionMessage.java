/*
 * Marker request with no params of its own; MessageTypes maps it to __createConnection.
 */
package com.melbevex.sdk.signaling.messages;

public class CreateConnectionMessage extends RequestMessage {
}
