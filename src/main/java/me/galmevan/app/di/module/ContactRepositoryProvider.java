/*
 * Builds a CastListPresenter from a CastService and a UserSessionManager through
 * ModuleComponent.provideCastListPresenter; get() is unsupported because the factory holds no
 * dependencies.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.cast.list.CastListPresenter;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.util.UserSessionManager;

public final class ContactRepositoryProvider implements Factory<CastListPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public CastListPresenter get() {
        throw new UnsupportedOperationException();
    }

    public static CastListPresenter provideCastListPresenter(ModuleComponent instance,
            CastService castService, UserSessionManager userSessionManager) {
        // A null presenter from the component throws NullPointerException with this message; the
        // arguments are not checked.
        return Preconditions.checkNotNull(instance.provideCastListPresenter(castService, userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
