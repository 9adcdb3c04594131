/*
 * Dagger factory whose static provideContactsPresenter builds a ContactsPresenter from a
 * MediaStorage through ModuleComponent and rejects null; it stores no module or providers.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.contacts.ContactsPresenter;
import app.media.MediaStorage;

public final class CallProvider implements Factory<ContactsPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public ContactsPresenter get() {
        throw new UnsupportedOperationException();
    }

    public static ContactsPresenter provideContactsPresenter(ModuleComponent instance,
            MediaStorage mediaStorage) {
        // mediaStorage itself is not checked; only the component's return value is tested for
        // null.
        return Preconditions.checkNotNull(instance.provideContactsPresenter(mediaStorage), "Cannot return null from a non-@Nullable @Provides method");
    }
}
