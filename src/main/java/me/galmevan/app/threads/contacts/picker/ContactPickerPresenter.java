package me.galmevan.app.threads.contacts.picker;

import app.chat.ChatScreen;
import app.chat.Presenter;

/**
 * Typed on ChatScreen, while its implementation is typed on ContactPickerView.
 */
public interface ContactPickerPresenter extends Presenter<ChatScreen> {
    void pickContact(String name, String number);
}
