/*
 * Base event type; its constructor sets the inherited params list to null.
 */
package com.melbevex.sdk.signaling.messages;

public class EventMessage extends MessageEnvelope {
    EventMessage(){
        super.params = null;
    }
}
