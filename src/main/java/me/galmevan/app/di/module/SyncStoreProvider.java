/*
 * Dagger factory that builds a ReceiptRepository by calling DatabaseModule.createPreferenceStore
 * with a Context, a UserSessionManager and an ApiService. Unlike the other DatabaseModule
 * factories here, the session manager comes before the ApiService in the constructor, create() and
 * the module call. Providers are resolved only in get(), which forwards the values to the static
 * provideReceiptRepository; that method rejects null.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.core.database.receipt.ReceiptRepository;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class SyncStoreProvider implements Factory<ReceiptRepository> {
    private final DatabaseModule module;

    private final Provider<Context> contextProvider;

    /**
     * Declared before apiServiceProvider, matching the constructor order; both are Providers, so
     * neither value exists until get() runs.
     */
    private final Provider<UserSessionManager> userSessionManagerProvider;

    private final Provider<ApiService> apiServiceProvider;

    public SyncStoreProvider(DatabaseModule module, Provider<Context> contextProvider,
            Provider<UserSessionManager> userSessionManagerProvider,
            Provider<ApiService> apiServiceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.userSessionManagerProvider = userSessionManagerProvider;
        this.apiServiceProvider = apiServiceProvider;
    }

    @Override
    public ReceiptRepository get() {
        // Every call resolves the three providers again and reaches the module again; this factory
        // caches no repository.
        return provideReceiptRepository(module, contextProvider.get(), userSessionManagerProvider.get(), apiServiceProvider.get());
    }

    public static SyncStoreProvider create(DatabaseModule module,
            Provider<Context> contextProvider,
            Provider<UserSessionManager> userSessionManagerProvider,
            Provider<ApiService> apiServiceProvider) {
        return new SyncStoreProvider(module, contextProvider, userSessionManagerProvider, apiServiceProvider);
    }

    public static ReceiptRepository provideReceiptRepository(DatabaseModule instance,
            Context context, UserSessionManager userSessionManager, ApiService apiService) {
        // Argument order is context, userSessionManager, apiService; a null from
        // createPreferenceStore throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.createPreferenceStore(context, userSessionManager, apiService), "Cannot return null from a non-@Nullable @Provides method");
    }
}
