/*
 * Call message whose only param is the given headers map.
 */
package com.melbevex.sdk.signaling.messages;

import java.util.Map;

public class PushFeedbackCallMessage extends CallMessage {
    public PushFeedbackCallMessage(Map<String, String> headers){
        params.add(headers);
    }
}
