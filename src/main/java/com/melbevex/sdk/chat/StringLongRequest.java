/*
 * Request typed as a message read event; its stored state is the inherited action, request id and
 * event set by its constructor.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessageReadEvent;

class StringLongRequest extends BaseRequest implements MessageReadEvent {
    StringLongRequest(ActionType action, long requestId, EventType event, String conversationUUID, long sequence) {
        super(action, requestId, event);
    }
}
