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

}
