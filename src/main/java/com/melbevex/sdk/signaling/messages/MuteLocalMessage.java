/*
 * Request whose params are a type string, then a mute flag.
 */
package com.melbevex.sdk.signaling.messages;

public class MuteLocalMessage extends RequestMessage {
    public MuteLocalMessage(String type, boolean mute){
        params.add(type);
        params.add(mute);
    }
}
