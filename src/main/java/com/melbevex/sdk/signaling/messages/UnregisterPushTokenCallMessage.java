/*
 * Call message whose single param is the device token to unregister.
 */
package com.melbevex.sdk.signaling.messages;

public class UnregisterPushTokenCallMessage extends CallMessage {
    public UnregisterPushTokenCallMessage(String deviceToken){
        params.add(deviceToken);
    }
}
