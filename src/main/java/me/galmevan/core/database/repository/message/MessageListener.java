/*
 * Callbacks keyed by a message nonce for transfer progress, okdownload task end causes and
 * playback.
 */
package me.galmevan.core.database.repository.message;

public interface MessageListener {

    void onProgress(float progress, String nonce);
    void onTaskStatus(final com.liulishuo.okdownload.core.cause.EndCause status, final String nonce);
    void onPlayed(final String nonce);

}
