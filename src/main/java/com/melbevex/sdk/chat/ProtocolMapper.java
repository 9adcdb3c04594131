/*
 * Translates between protocol wire names and the SDK's enum types. parseEvent and parseAction turn
 * incoming strings into EventType and ActionType, the two is-event helpers group event types into
 * conversation and message categories, and toEventNames turns message event types back into wire
 * strings. Every method is static and keeps no state, and both parsers return an UNKNOWN constant
 * instead of throwing for null or unrecognised names.
 */
package com.melbevex.sdk.chat;

import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessageEventType;

import java.util.ArrayList;
import java.util.List;

class ProtocolMapper {
    /**
     * Matching is exact and case-sensitive: "onTyping" returns ON_TYPING, while "OnTyping" or
     * "onTyping " with a trailing space falls to EVENT_UNKNOWN.
     */
    static EventType parseEvent(String value) {
        // This check is required because a switch on a null String throws NullPointerException.
        if (value == null) return EventType.EVENT_UNKNOWN;
        switch (value) {
            case "onSendMessage":
                return EventType.ON_SEND_MESSAGE;
            case "onEditConversation":
                return EventType.ON_EDIT_CONVERSATION;
            case "onEditMessage":
                return EventType.ON_EDIT_MESSAGE;
            case "onGetConversation":
                return EventType.ON_GET_CONVERSATION;
            case "onGetPublicConversations":
                return EventType.ON_GET_PUBLIC_CONVERSATIONS;
            case "onCreateConversation":
                return EventType.ON_CREATE_CONVERSATION;
            case "onEditUser":
                return EventType.ON_EDIT_USER;
            // This is the only event name here without the on prefix; parseAction accepts the same
            // string and returns ActionType.IS_READ.
            case "isRead":
                return EventType.IS_READ;
            case "onSubscribe":
                return EventType.ON_SUBSCRIBE;
            case "onGetUser":
                return EventType.ON_GET_USER;
            case "onUnsubscribe":
                return EventType.ON_UNSUBSCRIBE;
            case "onTyping":
                return EventType.ON_TYPING;
            case "onSetStatus":
                return EventType.ON_SET_STATUS;
            case "onRemoveConversation":
                return EventType.ON_REMOVE_CONVERSATION;
            case "onError":
                return EventType.ON_ERROR;
            case "onRetransmitEvents":
                return EventType.ON_RETRANSMIT_EVENTS;
            case "onGetSubscriptionList":
                return EventType.ON_GET_SUBSCRIPTION_LIST;
            case "onRemoveMessage":
                return EventType.ON_REMOVE_MESSAGE;
            default:
                return EventType.EVENT_UNKNOWN;
        }
    }

    /**
     * Works like parseEvent, using exact, case-sensitive matching and ACTION_UNKNOWN for null or
     * any name not listed.
     */
    static ActionType parseAction(String value) {
        if (value == null) return ActionType.ACTION_UNKNOWN;
        switch (value) {
            case "getUser":
                return ActionType.GET_USER;
            case "editUser":
                return ActionType.EDIT_USER;
            case "subscribe":
                return ActionType.SUBSCRIBE;
            case "unsubscribe":
                return ActionType.UNSUBSCRIBE;
            case "getUsers":
                return ActionType.GET_USERS;
            case "setStatus":
                return ActionType.SET_STATUS;
            case "getConversation":
                return ActionType.GET_CONVERSATION;
            case "removeConversation":
                return ActionType.REMOVE_CONVERSATION;
            case "leaveConversation":
                return ActionType.LEAVE_CONVERSATION;
            case "createConversation":
                return ActionType.CREATE_CONVERSATION;
            case "joinConversation":
                return ActionType.JOIN_CONVERSATION;
            case "addParticipants":
                return ActionType.ADD_PARTICIPANTS;
            case "removeParticipants":
                return ActionType.REMOVE_PARTICIPANTS;
            case "editParticipants":
                return ActionType.EDIT_PARTICIPANTS;
            case "typingMessage":
                return ActionType.TYPING_MESSAGE;
            case "sendMessage":
                return ActionType.SEND_MESSAGE;
            case "isRead":
                return ActionType.IS_READ;
            case "retransmitEvents":
                return ActionType.RETRANSMIT_EVENTS;
            case "editConversation":
                return ActionType.EDIT_CONVERSATION;
            case "getConversations":
                return ActionType.GET_CONVERSATIONS;
            case "removeMessage":
                return ActionType.REMOVE_MESSAGE;
            case "editMessage":
                return ActionType.EDIT_MESSAGE;
            // The wire name is singular while the constant is plural, so "manageNotifications"
            // maps to ACTION_UNKNOWN.
            case "manageNotification":
                return ActionType.MANAGE_NOTIFICATIONS;
            case "getSubscriptionList":
                return ActionType.GET_SUBSCRIPTION_LIST;
            case "getPublicConversations":
                return ActionType.GET_PUBLIC_CONVERSATIONS;
            default:
                return ActionType.ACTION_UNKNOWN;
        }
    }
    /**
     * True only for the create, edit and remove events; ON_GET_CONVERSATION, null and every other
     * value give false.
     */
    static boolean isConversationEvent(EventType event) {
        return event == EventType.ON_CREATE_CONVERSATION
                || event == EventType.ON_EDIT_CONVERSATION
                || event == EventType.ON_REMOVE_CONVERSATION;
    }

    /**
     * True only for the send, edit and remove message events, so IS_READ and ON_TYPING give false.
     */
    static boolean isMessageEvent(EventType event) {
        return event == EventType.ON_EDIT_MESSAGE
                || event == EventType.ON_REMOVE_MESSAGE
                || event == EventType.ON_SEND_MESSAGE;
    }

    /**
     * Maps each element in order, keeping duplicates, so [ON_SEND_MESSAGE, ON_SEND_MESSAGE] yields
     * two "onSendMessage" entries.
     */
    static List<String> toEventNames(List<MessageEventType> events) {
        // A null list gives null, while an empty list gives a new empty list.
        if (events == null) return null;
        List<String> esl = new ArrayList<>();
        // Elements must not be null, because a switch on a null enum throws NullPointerException.
        for (MessageEventType event: events) {
            // Only these two constants produce a name; any other constant adds nothing, so the
            // result can be shorter than the input.
            switch (event) {
                case ON_EDIT_MESSAGE: esl.add("onEditMessage");
                    break;
                case ON_SEND_MESSAGE: esl.add("onSendMessage");
                    break;
            }
        }
        return esl;
    }
}
