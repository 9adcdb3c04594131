/*
 * Request typed as a conversation summary; its constructor passes the action, request id and event
 * to the base class, which holds its stored state.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.ConversationSummary;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessageMarker;

class TimedRequest extends BaseRequest implements ConversationSummary {
    TimedRequest(ActionType action, long requestId, EventType event, MessageMarker lastRead, long publicJoin, long messagesCount) {
        super(action, requestId, event);
    }
}
