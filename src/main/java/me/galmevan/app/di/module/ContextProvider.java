/*
 * Dagger factory that returns the Context supplied by ApplicationContextModule; each get() asks
 * the module again and rejects null.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory<Context> {
    private final ApplicationContextModule module;

    public ContextProvider(ApplicationContextModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    public static ContextProvider create(ApplicationContextModule module) {
        return new ContextProvider(module);
    }

    public static Context provideContext(ApplicationContextModule instance) {
        // Fails with NullPointerException and this message when the module's provideContext
        // returns null.
        return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
