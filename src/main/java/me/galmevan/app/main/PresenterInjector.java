package me.galmevan.app.main;

import me.galmevan.core.database.repository.message.MessageRepository;

public final class PresenterInjector implements d.b_2<TeamDependencies> {
    /**
     * Stores the loader in webSocketConnection. Both setters assign directly, with no null check.
     */
    public static void injectLoader(TeamDependencies instance, g.b.a.c.g_2 loader) {
        instance.webSocketConnection = loader;
    }

    public static void injectRepository(TeamDependencies instance, MessageRepository repository) {
        instance.messageRepository = repository;
    }
}
