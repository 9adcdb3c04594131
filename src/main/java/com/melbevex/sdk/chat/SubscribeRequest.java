/*
 * Public request type, typed as a message deleted event, whose stored state is the inherited
 * action, request id and event from its constructor.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessageDeletedEvent;

import java.util.List;

public class SubscribeRequest extends BaseRequest implements MessageDeletedEvent {
SubscribeRequest(ActionType action, long requestId, EventType event, List<String> eventNames) {
        super(action, requestId, event);
        }
}
