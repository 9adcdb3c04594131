package me.galmevan.app.main;

import me.galmevan.core.database.repository.message.MessageRepository;

public final class PresenterInjector implements dagger.MembersInjector<TeamDependencies> {
    /**
     * Stores the loader in webSocketConnection. Both setters assign directly, with no null check.
     */
    public static void injectLoader(TeamDependencies instance, app.message.processor.ChatSocketManager loader) {
        instance.webSocketConnection = loader;
    }

    public static void injectRepository(TeamDependencies instance, MessageRepository repository) {
        instance.messageRepository = repository;
    }
}
