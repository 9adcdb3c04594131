/*
 * Declares a message screen presenter that sends text content and deletes a message by its id.
 */
package me.galmevan.app.screen.message;

import app.chat.Presenter;

public interface MessagePresenter extends Presenter<MessageView> {
    void sendMessage(String content);

    void deleteMessage(String messageId);
}
