/*
 * A read-write int progress value for a screen to expose.
 */
package me.galmevan.app.main;

public interface ProgressView {

    void setProgress(int progress);

    int getProgress();
}
