/*
 * Contacts presenter that holds a MediaStorage given at construction and keeps its own view field
 * in place of the base class's view.
 */
package me.galmevan.app.contacts;

import app.chat.BasePresenter;
import app.media.MediaStorage;

public final class ContactsPresenterImpl extends BasePresenter<ContactsView> implements ContactsPresenter {

    private final MediaStorage dataStore;
    private ContactsView view;

    public ContactsPresenterImpl(MediaStorage dataStore) {
        this.dataStore = dataStore;
        // Starts from whatever the base returns at construction time; setView then replaces it,
        // and getView reads only this field.
        view = super.getView();
    }

    @Override
    public MediaStorage getDataStore() {
        return dataStore;
    }

    @Override
    public ContactsView getView() {
        return view;
    }

    @Override
    public void setView(ContactsView view) {
        this.view = view;
    }
}
