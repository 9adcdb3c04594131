package app.cast.detail;

import app.chat.ChatScreen;

/**
 * Adds loading and error states to the chat screen contract.
 */
public interface CastChatView extends ChatScreen {
    void showLoading();

    void hideLoading();

    void showError();
}
