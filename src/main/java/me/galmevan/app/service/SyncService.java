package me.galmevan.app.service;

import me.galmevan.core.database.repository.message.MessageRepository;

/**
 * What the component injects for the message sync: the message repository, set by
 * SyncServiceMembersInjector.
 */
public class SyncService {

    MessageRepository database;

    public MessageRepository getDatabase() {
        return database;
    }
}
