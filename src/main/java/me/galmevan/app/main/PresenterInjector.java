/*
 * Fills the two injected fields of a TeamDependencies from separate providers: webSocketConnection
 * gets a ChatSocketManager and messageRepository gets a MessageRepository. injectMembers asks the
 * providers in that order on each injection. If the second provider throws, the first field is
 * already set and the second is left as it was. The static setters only assign, so either field
 * can be set alone.
 */
package me.galmevan.app.main;

import me.galmevan.core.database.repository.message.MessageRepository;

public final class PresenterInjector implements dagger.MembersInjector<TeamDependencies> {
    private final javax.inject.Provider<app.message.processor.ChatSocketManager> loaderProvider;
    private final javax.inject.Provider<MessageRepository> repositoryProvider;

    public PresenterInjector(javax.inject.Provider<app.message.processor.ChatSocketManager> loaderProvider,
                             javax.inject.Provider<MessageRepository> repositoryProvider) {
        this.loaderProvider = loaderProvider;
        this.repositoryProvider = repositoryProvider;
    }

    /**
     * Sets both fields of the instance from the providers, the way AppComponent.inject does.
     */
    @Override
    public void injectMembers(TeamDependencies instance) {
        injectLoader(instance, loaderProvider.get());
        injectRepository(instance, repositoryProvider.get());
    }

    /**
     * The parameter and field names differ, so the loader argument is stored in
     * webSocketConnection.
     */
    public static void injectLoader(TeamDependencies instance, app.message.processor.ChatSocketManager loader) {
        instance.webSocketConnection = loader;
    }

    public static void injectRepository(TeamDependencies instance, MessageRepository repository) {
        instance.messageRepository = repository;
    }
}
