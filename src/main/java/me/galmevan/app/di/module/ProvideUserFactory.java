/*
 * Supplies an AccountPresenter from four inputs: a UserSessionManager, a ConversationRepository, a
 * UserDao and a TeamMemberRepository. get() resolves them in that order, calls
 * ModuleComponent.provideAccountPresenter and null-checks the result. The static helper does the
 * same for values already resolved, and nothing is kept between calls.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.c.board.AccountPresenter;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.UserSessionManager;

public final class ProvideUserFactory implements Factory<AccountPresenter> {
  private final ModuleComponent module;

  /**
   * Unlike the other factories in this package, the session manager leads the argument list here
   * rather than following the repositories.
   */
  private final Provider<UserSessionManager> sessionManagerProvider;

  private final Provider<ConversationRepository> repositoryProvider;

  /**
   * UserDao is the type DatabaseModule.createSyncStore returns, a UserRepositoryImpl.
   */
  private final Provider<UserDao> daoProvider;

  /**
   * Yields the TeamMemberRepository; the 2 suffix only separates it from repositoryProvider.
   */
  private final Provider<TeamMemberRepository> repositoryProvider2;

  public ProvideUserFactory(
      ModuleComponent module,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<ConversationRepository> repositoryProvider,
      Provider<UserDao> daoProvider,
      Provider<TeamMemberRepository> repositoryProvider2) {
    this.module = module;
    this.sessionManagerProvider = sessionManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.daoProvider = daoProvider;
    this.repositoryProvider2 = repositoryProvider2;
  }

  @Override
  public AccountPresenter get() {
    return provideAccountPresenter(module, sessionManagerProvider.get(), repositoryProvider.get(), daoProvider.get(), repositoryProvider2.get());
  }

  public static ProvideUserFactory create(
      ModuleComponent module,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<ConversationRepository> repositoryProvider,
      Provider<UserDao> daoProvider,
      Provider<TeamMemberRepository> repositoryProvider2) {
    return new ProvideUserFactory(module, sessionManagerProvider, repositoryProvider, daoProvider, repositoryProvider2);
  }

  public static AccountPresenter provideAccountPresenter(ModuleComponent instance,
      UserSessionManager sessionManager, ConversationRepository repository, UserDao dao,
      TeamMemberRepository repository2) {
    // A null presenter from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAccountPresenter(sessionManager, repository, dao, repository2), "Cannot return null from a non-@Nullable @Provides method");
  }
}
