package com.melbevex.sdk.call;

public class VideoFlags {

    /**
     * Flag indicating that video should be received by a call
     */
    public boolean receiveVideo;

    /**
     * Flag indicating that video should be send by a call
     */
    public boolean sendVideo;

    /**
     * Both directions are on by default, as CallSettings relies on.
     */
    public VideoFlags() {
        this.receiveVideo = true;
        this.sendVideo = true;
    }

    public VideoFlags(boolean receiveVideo, boolean sendVideo) {
        this.receiveVideo = receiveVideo;
        this.sendVideo = sendVideo;
    }
}
