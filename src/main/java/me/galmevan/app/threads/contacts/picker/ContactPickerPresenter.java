package me.galmevan.app.threads.contacts.picker;

import app.chat.ChatScreen;
import app.chat.Presenter;

/**
 * Typed on ContactPickerView, like its implementation.
 */
public interface ContactPickerPresenter extends Presenter<ContactPickerView> {
    void pickContact(String name, String number);
}
