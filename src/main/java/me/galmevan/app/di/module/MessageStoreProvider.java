/*
 * Dagger factory that builds a SettingRepository by calling DatabaseModule.createImageStore with a
 * Context, an ApiService and a UserSessionManager. The three values come from providers resolved
 * only inside get(), which forwards them to the static provideSettingRepository. That method
 * rejects a null result and needs no factory instance.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class MessageStoreProvider implements Factory<SettingRepository> {
    private final DatabaseModule module;

    /**
     * Stored as a Provider so the Context is fetched lazily, once per get() call, rather than at
     * construction.
     */
    private final Provider<Context> contextProvider;

    private final Provider<ApiService> apiServiceProvider;

    private final Provider<UserSessionManager> userSessionManagerProvider;

    public MessageStoreProvider(DatabaseModule module, Provider<Context> contextProvider,
            Provider<ApiService> apiServiceProvider,
            Provider<UserSessionManager> userSessionManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.apiServiceProvider = apiServiceProvider;
        this.userSessionManagerProvider = userSessionManagerProvider;
    }

    @Override
    public SettingRepository get() {
        // Every call queries the three providers again and reaches createImageStore again; this
        // factory caches nothing.
        return provideSettingRepository(module, contextProvider.get(), apiServiceProvider.get(), userSessionManagerProvider.get());
    }

    public static MessageStoreProvider create(DatabaseModule module,
            Provider<Context> contextProvider, Provider<ApiService> apiServiceProvider,
            Provider<UserSessionManager> userSessionManagerProvider) {
        return new MessageStoreProvider(module, contextProvider, apiServiceProvider, userSessionManagerProvider);
    }

    public static SettingRepository provideSettingRepository(DatabaseModule instance, Context context,
            ApiService apiService, UserSessionManager userSessionManager) {
        // Argument order is context, apiService, userSessionManager; a null from the module throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(instance.createImageStore(context, apiService, userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
