/*
 * Dagger factory that yields a PreferenceStore from DatabaseModule.createDatabase, given a Context
 * obtained from its provider. get() reads the provider and calls the static provideDatabase, which
 * rejects null. The factory caches nothing itself.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.core.database.PreferenceStore;

public final class DatabaseProvider implements Factory<PreferenceStore> {
    private final DatabaseModule module;

    private final Provider<Context> contextProvider;

    public DatabaseProvider(DatabaseModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public PreferenceStore get() {
        // The Context is resolved only at this point, and createDatabase is invoked on every get()
        // call.
        return provideDatabase(module, contextProvider.get());
    }

    public static DatabaseProvider create(DatabaseModule module,
            Provider<Context> contextProvider) {
        return new DatabaseProvider(module, contextProvider);
    }

    public static PreferenceStore provideDatabase(DatabaseModule instance, Context context) {
        // A null from createDatabase throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.createDatabase(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
