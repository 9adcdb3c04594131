/*
 * Marker event with no fields of its own; MessageTypes maps it to the getSubscriptionList event
 * label.
 */
package com.melbevex.sdk.signaling.messages;

public class GetSubscriptionListEvent extends EventMessage {
}
