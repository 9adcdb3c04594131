/*
 * Plain holder of optional metadata fields, each null until set; the Expose marks let a Gson
 * instance built with excludeFieldsWithoutExposeAnnotation read and write them.
 */
package com.melbevex.sdk.signaling.messages;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

public class MessageMetadata {
    @Expose
    public Long startTime = null;
    @Expose
    public Long endTime = null;
    @Expose
    public String type = null;
    @Expose
    public JsonElement payload = null;
    @Expose
    public Long sequence = null;
    @Expose
    public Integer code = null;
    @Expose
    public String description = null;
    @Expose
    public Long expiresAt = null;
    @Expose
    public Long receivedAt = null;
    @Expose
    public Integer attempt = null;

}
