/*
 * Presenter contract that sends a message with an email, an id, a status code and a reply-all
 * flag, and returns the draft text.
 */
package me.galmevan.app.media;

import app.chat.Presenter;

public interface MessagePresenter extends Presenter<MessageView> {

    void sendMessage(String message, String email, long id, int statusCode, boolean replyAll);
    String getDraftMessage();

}
