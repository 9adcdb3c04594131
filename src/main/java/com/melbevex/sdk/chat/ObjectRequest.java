/*
 * Request typed as a user-related message info that carries one user data object, exposed through
 * getUser.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessageInfo2;
import com.melbevex.sdk.messaging.UserData;

class ObjectRequest extends BaseRequest implements MessageInfo2 {
    private UserData user;

    /**
     * The getUser parameter is stored as the inherited action like any other ActionType value.
     */
    ObjectRequest(ActionType getUser, long requestId, EventType event, UserData user) {
        super(getUser, requestId, event);
        this.user = user;
    }

    public UserData getUser() {
        return user;
    }
}
