/*
 * Marker request with no params of its own; MessageTypes maps it to __destroyPC.
 */
package com.melbevex.sdk.signaling.messages;

public class DestroyPcMessage extends RequestMessage {
}
