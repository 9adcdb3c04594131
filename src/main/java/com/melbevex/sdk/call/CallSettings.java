package com.melbevex.sdk.call;

import java.util.Map;

/**
 * Defaults: no custom data and no extra headers (both null), video both sent and received, and the
 * codec chosen automatically.
 */
public class CallSettings {

    /**
     * Custom data to be sent with the call
     */
    public String customData = null;
    /**
     * Extra headers to be sent with the call
     */
    public Map<String, String> extraHeaders = null;
    /**
     * {@link VideoFlags Video flags}
     */
    public VideoFlags videoFlags = new VideoFlags();
    /**
     * {@link VideoCodec Video codec} to send
     */
    public VideoCodec preferredVideoCodec = VideoCodec.AUTO;
}
