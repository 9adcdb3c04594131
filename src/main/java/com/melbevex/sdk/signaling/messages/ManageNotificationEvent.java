/*
 * Event type that MessageTypes maps to the manageNotification event label.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.Map;

public class ManageNotificationEvent extends EventMessage {
    public ManageNotificationEvent(String conversationUuid, Map<String, Object> pushSettings){
    }
}
