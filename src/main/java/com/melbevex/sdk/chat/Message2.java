/*
 * Chat message whose uuid, conversation and text fields Gson maps to the JSON keys of the same
 * names, plus a sequence number kept only locally.
 */
package com.melbevex.sdk.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melbevex.sdk.messaging.MessageInfo;

public class Message2 implements MessageInfo {
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("conversation")
    @Expose
    private String conversation;
    @SerializedName("text")
    @Expose
    private String text;
    /**
     * transient keeps Gson from reading or writing this value, so it stays 0 after parsing until
     * setSequence is called from this package.
     */
    private transient long sequence;

    void setSequence(long sequence) {
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        return "Message [UUID = " + uuid
                + ", conversation = " + conversation
                + ", text = " + text
                + ", sequence = " + sequence + "]";
    }
}
