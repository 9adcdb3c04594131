/*
 * Builds a PasswordPresenter from an ApiService, a UserSessionManager and a UserDao through
 * ModuleComponent.providePasswordPresenter; the factory keeps no state, so get() is unsupported.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.profile.PasswordPresenter;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class ShareRepositoryProvider implements Factory<PasswordPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public PasswordPresenter get() {
        throw new UnsupportedOperationException();
    }

    public static PasswordPresenter providePasswordPresenter(ModuleComponent instance,
            ApiService apiService, UserSessionManager userSessionManager, UserDao userDao) {
        // Passes apiService, userSessionManager, userDao in order; a null presenter throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(instance.providePasswordPresenter(apiService, userSessionManager, userDao), "Cannot return null from a non-@Nullable @Provides method");
    }
}
