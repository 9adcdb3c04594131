/*
 * Its single field stays null until the injector sets it, so reading it earlier gives null.
 */
package me.galmevan.app.service;

import me.galmevan.core.database.repository.message.MessageRepository;

/**
 * What WBConnectionService has the component inject for its upload work: the message repository,
 * set by SyncServiceMembersInjector.
 */
public class SyncService {

    MessageRepository database;
}
