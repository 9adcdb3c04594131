package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.main.TeamMemberView;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.util.UserSessionManager;

/**
 * Supplies the presenter of InvitedTeamMembersActivity (the list of invited team members) from
 * ModuleComponent.provideTeamRosterContract. Each get() builds a new presenter.
 */
public final class InvitedTeamMembersPresenterFactory implements dagger.internal.Factory<TeamMemberView> {
  private final ModuleComponent module;
  private final Provider<TeamMemberRepository> teamMemberRepositoryProvider;
  private final Provider<UserSessionManager> sessionManagerProvider;

  public InvitedTeamMembersPresenterFactory(ModuleComponent module,
      Provider<TeamMemberRepository> teamMemberRepositoryProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    this.module = module;
    this.teamMemberRepositoryProvider = teamMemberRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public TeamMemberView get() {
    return provide(module, teamMemberRepositoryProvider.get(), sessionManagerProvider.get());
  }

  public static InvitedTeamMembersPresenterFactory create(ModuleComponent module,
      Provider<TeamMemberRepository> teamMemberRepositoryProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    return new InvitedTeamMembersPresenterFactory(module, teamMemberRepositoryProvider, sessionManagerProvider);
  }

  public static TeamMemberView provide(ModuleComponent instance,
      TeamMemberRepository teamMemberRepository, UserSessionManager sessionManager) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideTeamRosterContract(teamMemberRepository, sessionManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
