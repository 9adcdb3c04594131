package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessageInfo;
import com.melbevex.sdk.messaging.MessageSentEvent;

/**
 * Request type for sending a message; getAction returns the action passed here.
 */
class MessageRequest extends BaseRequest implements MessageSentEvent {
    MessageRequest(ActionType action, long requestId, EventType event, MessageInfo message, long withTag, long id) {
        super(action, requestId, event);
    }
}
