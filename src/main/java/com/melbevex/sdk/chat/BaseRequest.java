/*
 * Holds the action, request id and event type that every request and response type in this package
 * inherits and fills in through super.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.Event;
import com.melbevex.sdk.messaging.EventType;

class BaseRequest implements Event {
    private ActionType action;
    private long requestId;
    private EventType event;

    /**
     * Package-private, so only code in this package can create or subclass-construct it; the
     * fields are set once here and have no setters.
     */
    BaseRequest(ActionType action, long requestId, EventType event) {
        this.action = action;
        this.requestId = requestId;
        this.event = event;
    }

    public long getRequestId() {
        return requestId;
    }

    public EventType getEvent() {
        return event;
    }

    @Override
    public ActionType getAction() {
        return action;
    }
}
