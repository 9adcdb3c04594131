/*
 * Supplies a MembersPresenter from a single TeamMemberRepository, resolved on each get() and
 * passed to ModuleComponent.provideMembersPresenter.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.screen.team.MembersPresenter;
import me.galmevan.core.database.team.TeamMemberRepository;

public final class ProvideSettingsFactory implements Factory<MembersPresenter> {
  private final ModuleComponent module;

  /**
   * TeamMemberRepository is the type DatabaseModule.createAccountStore builds as
   * TeamMemberRepositoryImpl.
   */
  private final Provider<TeamMemberRepository> repositoryProvider;

  public ProvideSettingsFactory(
      ModuleComponent module, Provider<TeamMemberRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MembersPresenter get() {
    // Nothing is cached, so each call resolves the repository and asks the module anew.
    return provideMembersPresenter(module, repositoryProvider.get());
  }

  public static ProvideSettingsFactory create(ModuleComponent module,
      Provider<TeamMemberRepository> repositoryProvider) {
    return new ProvideSettingsFactory(module, repositoryProvider);
  }

  public static MembersPresenter provideMembersPresenter(ModuleComponent instance,
      TeamMemberRepository repository) {
    // A null presenter from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideMembersPresenter(repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
