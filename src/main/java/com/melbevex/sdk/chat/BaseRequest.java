package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.Event;
import com.melbevex.sdk.messaging.EventType;

/**
 * Common base for the request types; the action is set once and never reassigned.
 */
class BaseRequest implements Event {
    private ActionType action;

    BaseRequest(ActionType action, long requestId, EventType event) {
        this.action = action;
    }

    @Override
    public ActionType getAction() {
        return action;
    }
}
