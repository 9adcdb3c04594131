/*
 * Call message whose single param is the device token.
 */
package com.melbevex.sdk.signaling.messages;

public class RegisterPushTokenCallMessage extends CallMessage {
    public RegisterPushTokenCallMessage(String deviceToken){
        params.add(deviceToken);
    }
}
