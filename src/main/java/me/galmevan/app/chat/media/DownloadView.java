package me.galmevan.app.chat.media;

import app.chat.ChatScreen;

import java.util.List;

import me.galmevan.core.database.model.Message;

public interface DownloadView extends ChatScreen {

    void showAttachments(List<Message> messages);

    /**
     * Failed messages come through their own call, apart from showAttachments.
     */
    void showFailedMessages(List<Message> messages);

    void setDownloading(boolean downloading);

    void clearDownloads();

    void onDownloadTask(com.liulishuo.okdownload.DownloadTask download);

    /**
     * The folder under which the presenter looks for downloaded media: the app's private files
     * directory.
     */
    default String getBaseDirectory() {
        return getFilesPath();
    }

    /**
     * A download the presenter has started for this screen; the screen follows it as it does
     * its own (onDownloadTask).
     */
    default void addDownloadTask(com.liulishuo.okdownload.DownloadTask download) {
        onDownloadTask(download);
    }

}
