/*
 * Subscription to the listed event types, with MessageInfo results reported through
 * ResultCallback.
 */
package com.melbevex.sdk.messaging;

import java.util.List;

public interface MessageEventSubscriber {
    void subscribe(List<MessageEventType> typesToSubscribe, ResultCallback<MessageInfo> success);
}
