package me.galmevan.app.screen.message;

import chat.ui.mvp.contract.BasePresenter;

/**
 * Presenter for the message screen, bound to a MessageView.
 */
public interface MessagePresenter extends BasePresenter<MessageView> {
    void sendMessage(String content);

    void deleteMessage(String messageId);
}
