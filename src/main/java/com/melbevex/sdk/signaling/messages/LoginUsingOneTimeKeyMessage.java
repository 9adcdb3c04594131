/*
 * Builds a loginUsingOneTimeKey request whose params are the username, the one-time key and the
 * custom data map, in that order.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.Map;

public class LoginUsingOneTimeKeyMessage extends RequestMessage {
    public LoginUsingOneTimeKeyMessage(String username, String oneTimeKey, Map<String,String> customData){
        params.add(username);
        params.add(oneTimeKey);
        params.add(customData);
    }
}
