/*
 * Reads a handleConnectionFailed message: the status code is at params index 1, the reason text at
 * index 2, and optional headers at index 3.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.HashMap;
import java.util.Map;

public class HandleConnectionFailedCallMessage extends CallMessage {

    public int getStatusCode(){
        // Gson reads untyped JSON numbers as Double, so the value is truncated to int; for
        // example, 486.0 becomes 486.
        return ((Double)params.get(1)).intValue();
    }

    public String getReason(){
        return (String)params.get(2);
    }

    public Map<String, String> getHeaders(){
        if (params.size() >= 4) {
            return (Map<String, String>)params.get(3);
        }
        return new HashMap<>();
    }
}
