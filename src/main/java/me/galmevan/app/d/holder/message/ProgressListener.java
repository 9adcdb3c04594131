package me.galmevan.app.d.holder.message;

public interface ProgressListener {
    /**
     * Reports progress as a float.
     */
    default void onProgress(float pct) {
        setProgress(pct);
    }

    /*
     * The rows name the progress call in several ways; each name hands on to the next, so a row
     * overrides the one it uses (at least one) and the adapter may call any of them.
     */
    default void setProgress(float progress) {
        updateProgress(progress);
    }

    default void updateProgress(float progress) {
        setUploadProgress(progress);
    }

    /**
     * The chain closes on onProgress, so every row overrides one of the four names.
     */
    default void setUploadProgress(float progress) {
        onProgress(progress);
    }
}
