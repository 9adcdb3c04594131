/*
 * Builds a TeamPresenter from a ConversationRepository, a TeamMemberRepository, a UserDao and a
 * UserSessionManager through ModuleComponent.provideTeamPresenter; the factory keeps no state, so
 * get() is unsupported.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.teammembers.TeamPresenter;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.UserSessionManager;

public final class GroupRepositoryProvider implements Factory<TeamPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public TeamPresenter get() {
        throw new UnsupportedOperationException();
    }

    public static TeamPresenter provideTeamPresenter(ModuleComponent instance,
            ConversationRepository conversationRepository,
            TeamMemberRepository teamMemberRepository, UserDao userDao,
            UserSessionManager userSessionManager) {
        // Arguments pass through in the declared order; only the returned presenter is
        // null-checked, which throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideTeamPresenter(conversationRepository, teamMemberRepository, userDao, userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
