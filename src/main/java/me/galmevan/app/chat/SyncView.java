/*
 * Screen contract that reports sync progress per id, a result count with its upload type, and
 * completion.
 */
package me.galmevan.app.chat;

import app.chat.ChatScreen;

public interface SyncView extends ChatScreen {

    void showSyncProgress(String id, long toCount);

    void showSyncResult(int findTotal, String uploadType);

    void showSyncComplete();

}
