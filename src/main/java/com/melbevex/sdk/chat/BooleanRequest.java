/*
 * Request that adds one boolean flag, final and set once at construction, to the inherited action,
 * request id and event fields.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.OutgoingMessageEvent;

class BooleanRequest extends BaseRequest implements OutgoingMessageEvent {
    private final boolean isTyping;

    BooleanRequest(ActionType action, long requestId, EventType event, boolean isTyping) {
        super(action, requestId, event);
        this.isTyping = isTyping;
    }
}
