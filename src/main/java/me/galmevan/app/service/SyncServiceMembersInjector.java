/*
 * Sets the database field of a SyncService to the MessageRepository from its provider each time
 * injectMembers runs. The static injectDatabase does the bare field write and can be used with a
 * value already in hand.
 */
package me.galmevan.app.service;

import dagger.MembersInjector;
import me.galmevan.core.database.repository.message.MessageRepository;

import javax.inject.Provider;

public final class SyncServiceMembersInjector implements MembersInjector<SyncService> {
    private final Provider<MessageRepository> databaseProvider;

    public SyncServiceMembersInjector(Provider<MessageRepository> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override
    public void injectMembers(SyncService instance) {
        injectDatabase(instance, databaseProvider.get());
    }

    public static void injectDatabase(SyncService instance, MessageRepository database) {
        instance.database = database;
    }
}
