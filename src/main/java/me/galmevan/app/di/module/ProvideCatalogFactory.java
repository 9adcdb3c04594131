/*
 * Supplies the screen.team TeamMemberView from four inputs: a TeamMemberRepository, a CastService,
 * a ConversationRepository and a UserSessionManager. get() resolves them in that order and hands
 * them to the four-argument ModuleComponent.provideTeamMemberView. The static helper makes the
 * same call for values already in hand, and nothing is kept between calls.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.screen.team.TeamMemberView;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.util.UserSessionManager;

public final class ProvideCatalogFactory implements Factory<TeamMemberView> {
  private final ModuleComponent module;

  private final Provider<TeamMemberRepository> repositoryProvider;

  /**
   * CastService is the type DatabaseModule.createRouteStore returns, backed by CastRepositoryImpl.
   */
  private final Provider<CastService> serviceProvider;

  private final Provider<ConversationRepository> repositoryProvider2;

  private final Provider<UserSessionManager> sessionManagerProvider;

  public ProvideCatalogFactory(
      ModuleComponent module,
      Provider<TeamMemberRepository> repositoryProvider,
      Provider<CastService> serviceProvider,
      Provider<ConversationRepository> repositoryProvider2,
      Provider<UserSessionManager> sessionManagerProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.serviceProvider = serviceProvider;
    this.repositoryProvider2 = repositoryProvider2;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public TeamMemberView get() {
    return provideMemberView(module, repositoryProvider.get(), serviceProvider.get(), repositoryProvider2.get(), sessionManagerProvider.get());
  }

  public static ProvideCatalogFactory create(ModuleComponent module,
      Provider<TeamMemberRepository> repositoryProvider,
      Provider<CastService> serviceProvider,
      Provider<ConversationRepository> repositoryProvider2,
      Provider<UserSessionManager> sessionManagerProvider) {
    return new ProvideCatalogFactory(module, repositoryProvider, serviceProvider, repositoryProvider2, sessionManagerProvider);
  }

  /**
   * The helper is named provideMemberView, while the module method it calls is
   * provideTeamMemberView, the same name ProvideAuthFactory uses for its two-argument variant.
   */
  public static TeamMemberView provideMemberView(ModuleComponent instance,
      TeamMemberRepository repository, CastService service,
      ConversationRepository repository2, UserSessionManager sessionManager) {
    // Throws NullPointerException with the message below if the module returns null.
    return Preconditions.checkNotNull(instance.provideTeamMemberView(repository, service, repository2, sessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
