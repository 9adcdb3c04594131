/*
 * Status or error response that carries an integer code along with the action and event.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessagingError;

class StatusResponse extends BaseRequest implements MessagingError {
    private int code;

    StatusResponse(ActionType action, EventType event, int code, String errorMessage) {
        // The constructor takes no request id, so 0 is always stored as the inherited request id.
        super(action, 0, event);
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
