/*
 * Variant of DownloadView that declares no members of its own and inherits all of DownloadView's
 * methods.
 */
package me.galmevan.app.chat.media;

public interface DownloadListView extends DownloadView {
}
