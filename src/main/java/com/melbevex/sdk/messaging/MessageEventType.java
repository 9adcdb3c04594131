/*
 * Event kinds that can be listed in MessageEventSubscriber.subscribe: edits and sends.
 */
package com.melbevex.sdk.messaging;

public enum MessageEventType {
    ON_EDIT_MESSAGE,
    ON_SEND_MESSAGE
}
