/*
 * Base type for requests; MessageTypes.requestTypeAdapter picks each subclass by the name field.
 */
package com.melbevex.sdk.signaling.messages;

public class RequestMessage extends MessageEnvelope {
}
