/*
 * Builds a refreshOauthToken request whose params are the refresh token, then the additional data
 * map.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.Map;

public class RefreshOauthTokenMessage extends RequestMessage {
    public RefreshOauthTokenMessage(String refreshToken, Map<String, String> additionalData){
        params.add(refreshToken);
        params.add(additionalData);
    }
}
