/*
 * Request typed as a message draft event that carries a list of long identifiers beside the
 * inherited base fields.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessageDraftEvent;

import java.util.List;

class IdListRequest extends BaseRequest implements MessageDraftEvent {
    private List<Long> messages;

    IdListRequest(ActionType action, long requestId, EventType event, List<Long> messages) {
        super(action, requestId, event);
        // The caller's list is stored as given, so later changes to it show through getMessages;
        // null is accepted and returned unchanged.
        this.messages = messages;
    }

    public List<Long> getMessages() {
        return messages;
    }
}
