/*
 * Common base that holds the positional params list; every message class here serializes that list
 * under the JSON key params.
 */
package com.melbevex.sdk.signaling.messages;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageEnvelope {
    @SerializedName("params")
    public ArrayList params = new ArrayList();

    /**
     * Returns null for an empty list; otherwise casts the first entry to String.
     */
    public String getFirstParam() {
        if (params.isEmpty()) {
            return null;
        }
        return (String)params.get(0);
    }

}
