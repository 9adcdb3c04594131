/*
 * Builds a CastSubscribersPresenter from a CastService, a UserDao and a TeamMemberRepository
 * through ModuleComponent.provideCastSubscribersPresenter; get() is unsupported because the
 * factory holds no dependencies.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.cast.subscriber.CastSubscribersPresenter;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;

public final class SearchRepositoryProvider implements Factory<CastSubscribersPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public CastSubscribersPresenter get() {
        throw new UnsupportedOperationException();
    }

    public static CastSubscribersPresenter provideCastSubscribersPresenter(
            ModuleComponent instance, CastService castService, UserDao userDao,
            TeamMemberRepository teamMemberRepository) {
        // Arguments keep the order castService, userDao, teamMemberRepository; a null presenter
        // throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideCastSubscribersPresenter(castService, userDao, teamMemberRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
