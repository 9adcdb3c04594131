/*
 * Contacts presenter contract that exposes the MediaStorage it works with.
 */
package me.galmevan.app.contacts;

import app.chat.Presenter;
import app.media.MediaStorage;

public interface ContactsPresenter extends Presenter<ContactsView> {
    MediaStorage getDataStore();
}
