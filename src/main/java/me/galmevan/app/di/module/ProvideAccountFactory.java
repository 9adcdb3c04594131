/*
 * Supplies a TeamPresenter by pulling a TeamMemberRepository and a UserSessionManager from their
 * providers and handing both to ModuleComponent.provideTeamPresenter. get() does this on every
 * call and keeps nothing. The static provideTeamPresenter lets callers pass values they have
 * already resolved, and both paths end in the same null check.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.screen.team.TeamPresenter;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.util.UserSessionManager;

public final class ProvideAccountFactory implements Factory<TeamPresenter> {
  private final ModuleComponent module;

  private final Provider<TeamMemberRepository> repositoryProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  public ProvideAccountFactory(
      ModuleComponent module,
      Provider<TeamMemberRepository> repositoryProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public TeamPresenter get() {
    return provideTeamPresenter(module, repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ProvideAccountFactory create(
      ModuleComponent module,
      Provider<TeamMemberRepository> repositoryProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    return new ProvideAccountFactory(module, repositoryProvider, sessionManagerProvider);
  }

  public static TeamPresenter provideTeamPresenter(ModuleComponent instance,
      TeamMemberRepository repository, UserSessionManager sessionManager) {
    // checkNotNull throws NullPointerException with this message if the module returns null, so a
    // TeamPresenter returned from here is never null.
    return Preconditions.checkNotNull(instance.provideTeamPresenter(repository, sessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
