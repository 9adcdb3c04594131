/*
 * Request typed as a message-sent event that carries a message, a tag and an id in addition to the
 * inherited fields; all are set by the constructor and read through getters.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessageInfo;
import com.melbevex.sdk.messaging.MessageSentEvent;

class MessageRequest extends BaseRequest implements MessageSentEvent {
    private MessageInfo message;
    /**
     * withTag and id are primitive longs, so a missing value cannot be told apart from 0.
     */
    private long withTag;
    private long id;

    MessageRequest(ActionType action, long requestId, EventType event, MessageInfo message, long withTag, long id) {
        super(action, requestId, event);
        this.message = message;
        this.withTag = withTag;
        this.id = id;
    }

    public MessageInfo getMessage() {
        return message;
    }

    public long getWithTag() {
        return withTag;
    }

    public long getId() {
        return id;
    }
}
