/*
 * Screen contract for downloads that declares no members beyond those of ChatScreen.
 */
package me.galmevan.app.chat.media;

import app.chat.ChatScreen;

public interface DownloadScreen extends ChatScreen {




}
