/*
 * Presenter contract that queries contacts through an Android ContentResolver using a query string
 * and an overwrite flag, and selects an offset.
 */
package me.galmevan.app.chat;

import android.content.ContentResolver;

import app.chat.Presenter;

public interface SyncPresenter extends Presenter<SyncView> {

    void queryContacts(ContentResolver resolver, String query, boolean overwrite);
    void selectPosition(int offset);

}
