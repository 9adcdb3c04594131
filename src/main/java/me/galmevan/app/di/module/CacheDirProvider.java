/*
 * Dagger factory that yields a File from ApplicationModule.provideCacheDir, given a Context pulled
 * from its provider on each get() call; a null File is rejected.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import java.io.File;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CacheDirProvider implements Factory<File> {
    private final ApplicationModule module;

    private final Provider<Context> contextProvider;

    public CacheDirProvider(ApplicationModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public File get() {
        // The Context is fetched only now, not at construction, and nothing is cached, so every
        // call reaches the module again.
        return provideCacheDir(module, contextProvider.get());
    }

    public static CacheDirProvider create(ApplicationModule module,
            Provider<Context> contextProvider) {
        return new CacheDirProvider(module, contextProvider);
    }

    public static File provideCacheDir(ApplicationModule instance, Context context) {
        // Throws NullPointerException with this message if the module returns null instead of a
        // File.
        return Preconditions.checkNotNull(instance.provideCacheDir(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
