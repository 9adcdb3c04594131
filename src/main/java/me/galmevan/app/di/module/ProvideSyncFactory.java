/*
 * Produces a ThreadsPresenter from a TeamMemberRepository, a CastService, a ConversationRepository
 * and a UserSessionManager. The static provideSync passes them unchanged to
 * ModuleComponent.provideConversationsThreadsPresenter and checks the result for null.
 * Constructor, get() and module call all use the same argument order, so nothing is reordered
 * along the way.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.conversations.ThreadsPresenter;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

/**
 * Builds a ThreadsPresenter through ModuleComponent.provideSync. A new call to the module
 * happens on every get().
 */
public final class ProvideSyncFactory implements Factory<ThreadsPresenter> {
    private final ModuleComponent module;

    /**
     * Named repositoryProvider; it supplies the TeamMemberRepository that goes first to the
     * module.
     */
    private final Provider<TeamMemberRepository> repositoryProvider;

    private final Provider<CastService> serviceProvider;

    /**
     * Named daoProvider, but it supplies the ConversationRepository that goes third.
     */
    private final Provider<ConversationRepository> daoProvider;

    private final Provider<UserSessionManager> utilProvider;

    public ProvideSyncFactory(ModuleComponent module,
                              Provider<TeamMemberRepository> repositoryProvider,
                              Provider<CastService> serviceProvider,
                              Provider<ConversationRepository> daoProvider,
                              Provider<UserSessionManager> utilProvider) {
        this.module = module;
        this.repositoryProvider = repositoryProvider;
        this.serviceProvider = serviceProvider;
        this.daoProvider = daoProvider;
        this.utilProvider = utilProvider;
    }

    @Override
    public ThreadsPresenter get() {
        // Arguments are evaluated left to right, so the team repository is resolved first and the
        // session manager last; an exception from one provider stops the later ones.
        return provideSync(module, repositoryProvider.get(), serviceProvider.get(), daoProvider.get(), utilProvider.get());
    }

    public static ThreadsPresenter provideSync(ModuleComponent instance,
                                               TeamMemberRepository repository,
                                               CastService service,
                                               ConversationRepository dao,
                                               UserSessionManager util) {
        // checkNotNull throws a NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(instance.provideConversationsThreadsPresenter(repository, service, dao, util), "Cannot return null from a non-@Nullable @Provides method");
    }
}
