/*
 * Session reply that carries a token, a session id and a MessageMetadata as exposed fields,
 * alongside the inherited params list; the getters only return them.
 */
package com.melbevex.sdk.signaling.messages;

import com.google.gson.annotations.Expose;

public class SessionInfoMessage extends MessageEnvelope {
    @Expose
    private String token;
    @Expose
    private MessageMetadata metadata;
    @Expose
    private String sessionId;

    public String getToken(){
        return token;
    }

    public MessageMetadata getMetadata(){
        return metadata;
    }

    public String getSessionId() {
        return sessionId;
    }
}
