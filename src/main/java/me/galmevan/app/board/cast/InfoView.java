/*
 * Shows a single info message string sent by its presenter.
 */
package me.galmevan.app.board.cast;

import app.chat.ChatScreen;

public interface InfoView extends ChatScreen {
    void showInfo(String message);
}
