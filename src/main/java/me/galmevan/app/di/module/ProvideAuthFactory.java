/*
 * Supplies the me.galmevan.app.main TeamMemberView from a TeamMemberRepository and a
 * UserSessionManager by calling ModuleComponent.provideTeamMemberView. The two providers are read
 * once per get(), in field order, and nothing is cached between calls.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.main.TeamMemberView;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.util.UserSessionManager;

public final class ProvideAuthFactory implements Factory<TeamMemberView> {
  private final ModuleComponent module;

  private final Provider<TeamMemberRepository> repositoryProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  public ProvideAuthFactory(
      ModuleComponent module,
      Provider<TeamMemberRepository> repositoryProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public TeamMemberView get() {
    return provideTeamMemberView(module, repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ProvideAuthFactory create(ModuleComponent module,
      Provider<TeamMemberRepository> repositoryProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    return new ProvideAuthFactory(module, repositoryProvider, sessionManagerProvider);
  }

  /**
   * Calls the two-argument provideTeamMemberView. ProvideCatalogFactory calls a four-argument one
   * that returns the screen.team TeamMemberView, a different class with the same simple name.
   */
  public static TeamMemberView provideTeamMemberView(ModuleComponent instance,
      TeamMemberRepository repository, UserSessionManager sessionManager) {
    return Preconditions.checkNotNull(instance.provideTeamMemberView(repository, sessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
