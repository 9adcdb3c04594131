/*
 * Request typed as an incoming message event that carries a list of events with a sequence and a
 * tag, all read back through getters.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.Event;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.IncomingMessageEvent;

import java.util.List;

class PagedRequest extends BaseRequest implements IncomingMessageEvent {
    private List<Event> events;
    /**
     * Unlike the primitive longs in MessageRequest, these are boxed Long values, so they may be
     * null and the getters return that null unchanged.
     */
    private Long sequence;
    private Long withTag;

    PagedRequest(ActionType action, long requestId, EventType event, List<Event> events, Long sequence, Long withTag) {
        super(action, requestId, event);
        this.events = events;
        this.sequence = sequence;
        this.withTag = withTag;
    }

    public List<Event> getEvents() {
        return events;
    }

    public Long getSequence() {
        return sequence;
    }

    public Long getWithTag() {
        return withTag;
    }
}
