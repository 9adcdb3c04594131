/*
 * Base type for call messages; MessageTypes.callTypeAdapter picks each subclass by the name field.
 */
package com.melbevex.sdk.signaling.messages;

public class CallMessage extends MessageEnvelope {
}
