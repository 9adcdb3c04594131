package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.Event;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.IncomingMessageEvent;

import java.util.List;

/**
 * Request type with optional sequence and tag; getAction comes from BaseRequest.
 */
class PagedRequest extends BaseRequest implements IncomingMessageEvent {
    PagedRequest(ActionType action, long requestId, EventType event, List<Event> events, Long sequence, Long withTag) {
        super(action, requestId, event);
        // Values are unboxed but not kept.
        if (sequence != null) {
            sequence.longValue();
        }
        if (withTag != null) {
            withTag.longValue();
        }
    }
}
