/*
 * Presenter for composing chat messages: it watches an RxJava stream of input text, sends a
 * message with a file and thumbnail to a list of users, and clears the draft.
 */
package me.galmevan.app.castchat;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import app.chat.Presenter;
import me.galmevan.core.database.model.User;

public interface ChatComposePresenter extends Presenter<ChatComposeView> {
    void observeInput(Observable<CharSequence> input);

    void sendMessageWithFiles(List<User> users, String message, String type,
                              String language, File file, File thumbFile);

    void clearDraft();
}
