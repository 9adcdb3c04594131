/*
 * Reads a token set from the OAuth map nested inside the first param, and each getter looks that
 * map up again. The two expiry numbers arrive as Doubles and are truncated to int; for example,
 * 3600.0 becomes 3600. The two token values are returned as strings.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.Map;

public class RefreshOauthTokenSuccessfulMessage extends RequestMessage {
    private Map<String, Object> getOAuthParams() {
        Map<String, Object> obj = (Map)params.get(0);
        return (Map<String, Object>)obj.get("OAuth");
    }

    public int getAccessExpire(){
        return ((Double)getOAuthParams().get("accessExpire")).intValue();
    }

    public String getAccessToken(){
        return (String)getOAuthParams().get("accessToken");
    }

    public int getRefreshExpire(){
        return ((Double)getOAuthParams().get("refreshExpire")).intValue();
    }

    public String getRefreshToken(){
        return (String)getOAuthParams().get("refreshToken");
    }
}
