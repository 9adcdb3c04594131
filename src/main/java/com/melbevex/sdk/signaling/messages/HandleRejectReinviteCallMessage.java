/*
 * Marker call message with no params of its own; MessageTypes maps it to handleRejectReinvite.
 */
package com.melbevex.sdk.signaling.messages;

public class HandleRejectReinviteCallMessage extends CallMessage {
}
