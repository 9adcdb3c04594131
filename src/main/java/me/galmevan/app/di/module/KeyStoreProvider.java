/*
 * Dagger factory that builds a TeamMemberRepository by calling DatabaseModule.createAccountStore
 * with a Context, an ApiService and a UserSessionManager. Providers for the three values are
 * stored at construction and resolved only in get(), which passes them to the static
 * provideTeamMemberRepository. That method rejects null and also works without a factory instance.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class KeyStoreProvider implements Factory<TeamMemberRepository> {
    private final DatabaseModule module;

    /**
     * A Provider rather than a value, so the Context is obtained on each get() call and not when
     * the factory is built.
     */
    private final Provider<Context> contextProvider;

    private final Provider<ApiService> apiServiceProvider;

    private final Provider<UserSessionManager> userSessionManagerProvider;

    public KeyStoreProvider(DatabaseModule module, Provider<Context> contextProvider,
            Provider<ApiService> apiServiceProvider,
            Provider<UserSessionManager> userSessionManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.apiServiceProvider = apiServiceProvider;
        this.userSessionManagerProvider = userSessionManagerProvider;
    }

    @Override
    public TeamMemberRepository get() {
        // All three providers are queried again on every call, and the module is invoked each
        // time; no result is cached here.
        return provideTeamMemberRepository(module, contextProvider.get(), apiServiceProvider.get(), userSessionManagerProvider.get());
    }

    public static KeyStoreProvider create(DatabaseModule module,
            Provider<Context> contextProvider, Provider<ApiService> apiServiceProvider,
            Provider<UserSessionManager> userSessionManagerProvider) {
        return new KeyStoreProvider(module, contextProvider, apiServiceProvider, userSessionManagerProvider);
    }

    public static TeamMemberRepository provideTeamMemberRepository(DatabaseModule instance,
            Context context, ApiService apiService, UserSessionManager userSessionManager) {
        // Passes context, apiService, userSessionManager in that order; a null repository throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(instance.createAccountStore(context, apiService, userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
