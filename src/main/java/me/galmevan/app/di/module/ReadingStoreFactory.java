/*
 * Supplies an InviteMemberPresenter by passing a TeamMemberRepository and a UserSessionManager to
 * ModuleComponent.provideInviteMemberPresenter. Instances are built with the public constructor.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.board.create.InviteMemberPresenter;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.util.UserSessionManager;

public final class ReadingStoreFactory implements dagger.internal.Factory<InviteMemberPresenter> {
  private final ModuleComponent module;

  private final Provider<TeamMemberRepository> repoProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  public ReadingStoreFactory(
      ModuleComponent module,
      Provider<TeamMemberRepository> repoProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    this.module = module;
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public InviteMemberPresenter get() {
    // The repository is resolved before the session manager at each call, and both then go to the
    // static provideReadingStore.
    return provideReadingStore(module, repoProvider.get(), sessionManagerProvider.get());
  }

  public static InviteMemberPresenter provideReadingStore(
      ModuleComponent instance, TeamMemberRepository repo, UserSessionManager sessionManager) {
    // A null presenter from the module throws a NullPointerException with the given message
    // instead of being injected.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideInviteMemberPresenter(repo, sessionManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
