/*
 * Resolves a SettingRepository, a ConversationRepository and a CastService and passes them, in
 * that order, to ModuleComponent.provideCastChatDetailContract through the static provideStorage.
 * A null from the module is turned into a NullPointerException by the precondition check. There is
 * no create method, so instances come only from the constructor.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.cast.detail.CastChatDetailContract;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;

import javax.inject.Provider;

/**
 * Yields CastChatDetailContract through ModuleComponent.provideAlbumRepository. The factory,
 * method and module method names all differ, and only the module method name must match.
 */
public final class ProvideStorageFactory implements Factory<CastChatDetailContract> {
    private final ModuleComponent module;

    private final Provider<SettingRepository> repositoryProvider;

    /**
     * Named daoProvider, but it supplies a ConversationRepository, the second argument to the
     * module.
     */
    private final Provider<ConversationRepository> daoProvider;

    private final Provider<CastService> serviceProvider;

    public ProvideStorageFactory(ModuleComponent module,
                                 Provider<SettingRepository> repositoryProvider,
                                 Provider<ConversationRepository> daoProvider,
                                 Provider<CastService> serviceProvider) {
        this.module = module;
        this.repositoryProvider = repositoryProvider;
        this.daoProvider = daoProvider;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public CastChatDetailContract get() {
        // Each get() asks all three providers again and makes a new module call; nothing is kept
        // from earlier calls.
        return provideStorage(module, repositoryProvider.get(), daoProvider.get(), serviceProvider.get());
    }

    public static CastChatDetailContract provideStorage(ModuleComponent instance,
                                                        SettingRepository repository,
                                                        ConversationRepository dao,
                                                        CastService service) {
        // Rejects a null contract with a NullPointerException carrying this message.
        return Preconditions.checkNotNull(instance.provideCastChatDetailContract(repository, dao, service), "Cannot return null from a non-@Nullable @Provides method");
    }
}
