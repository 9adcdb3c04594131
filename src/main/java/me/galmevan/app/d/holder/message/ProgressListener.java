package me.galmevan.app.d.holder.message;

public interface ProgressListener {
    /**
     * Reports progress as a float.
     */
    void onProgress(float pct);
}
