/*
 * Dagger factory that builds a StorageRepository from DatabaseModule and passes it a Context, an
 * ApiService and a UserSessionManager. get() resolves the three providers at call time and hands
 * their values to the static provideStorageRepository, which calls the module's createTagStore and
 * rejects null. Because it is static, provideStorageRepository can also be called without a
 * factory instance, given the module and the three values directly.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.core.database.file.StorageRepository;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class AttachmentStoreProvider implements Factory<StorageRepository> {
    private final DatabaseModule module;

    /**
     * Providers are held instead of values, so each dependency is fetched only when get() runs and
     * not when the factory is constructed.
     */
    private final Provider<Context> contextProvider;

    private final Provider<ApiService> apiServiceProvider;

    private final Provider<UserSessionManager> userSessionManagerProvider;

    public AttachmentStoreProvider(DatabaseModule module, Provider<Context> contextProvider,
            Provider<ApiService> apiServiceProvider,
            Provider<UserSessionManager> userSessionManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.apiServiceProvider = apiServiceProvider;
        this.userSessionManagerProvider = userSessionManagerProvider;
    }

    @Override
    public StorageRepository get() {
        // Every call queries all three providers again and reaches the module again; this factory
        // caches no result of its own.
        return provideStorageRepository(module, contextProvider.get(), apiServiceProvider.get(), userSessionManagerProvider.get());
    }

    public static AttachmentStoreProvider create(DatabaseModule module,
            Provider<Context> contextProvider, Provider<ApiService> apiServiceProvider,
            Provider<UserSessionManager> userSessionManagerProvider) {
        return new AttachmentStoreProvider(module, contextProvider, apiServiceProvider, userSessionManagerProvider);
    }

    public static StorageRepository provideStorageRepository(DatabaseModule instance, Context context,
            ApiService apiService, UserSessionManager userSessionManager) {
        // Delegates to createTagStore with the arguments in the order context, apiService,
        // userSessionManager; a null return throws NullPointerException with the message.
        return Preconditions.checkNotNull(instance.createTagStore(context, apiService, userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
