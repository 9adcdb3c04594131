/*
 * Presenter that loads device contacts, reading them through the Android ContentResolver it is
 * given.
 */
package me.galmevan.app.contacts;

import android.content.ContentResolver;

import app.chat.Presenter;

public interface ContactsLoaderPresenter extends Presenter<ContactsLoaderView> {
    void loadContacts(ContentResolver contentResolver);
}
