// Stand-in for the call SDK's messenger: keeps the subscriptions to message events; the in-process cloud carries no conversations.
package com.melbevex.sdk.internal.cloud;

import com.melbevex.sdk.messaging.MessageEventSubscriber;
import com.melbevex.sdk.messaging.MessageEventType;
import com.melbevex.sdk.messaging.MessageInfo;
import com.melbevex.sdk.messaging.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subscriptions by callback: a later subscribe of the same callback replaces its event types.
 */
public final class CloudMessenger implements MessageEventSubscriber {

    private final Map<ResultCallback<MessageInfo>, List<MessageEventType>> subscriptions = new ConcurrentHashMap<>();

    @Override
    public void subscribe(List<MessageEventType> typesToSubscribe, ResultCallback<MessageInfo> success) {
        if (success == null) {
            return;
        }
        subscriptions.put(success, typesToSubscribe != null ? new ArrayList<>(typesToSubscribe) : new ArrayList<>());
    }
}
