/*
 * Reads a handleConnectionDisconnected message: headers sit at params index 1, and a data map at
 * index 2 may carry an answeredElsewhere flag.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.HashMap;
import java.util.Map;

public class HandleConnectionDisconnectedCallMessage extends CallMessage {
    public boolean isAnsweredElsewhere(){
        // Returns false when params has fewer than three entries or when the data map has no
        // answeredElsewhere key.
        if (params.size() >= 3) {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>)params.get(2);
            if (data.containsKey("answeredElsewhere")) {
                return (Boolean)data.get("answeredElsewhere");
            }
        }
        return false;
    }

    public Map<String, String> getHeaders(){
        // When params has fewer than two entries, a new empty map is returned.
        if (params.size() >= 2) {
            return (Map<String, String>)params.get(1);
        }
        return new HashMap<>();
    }
}
