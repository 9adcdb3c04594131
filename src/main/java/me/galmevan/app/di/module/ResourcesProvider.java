/*
 * Dagger factory that returns the Resources supplied by ApplicationContextModule; every get() asks
 * the module again and rejects null.
 */
package me.galmevan.app.di.module;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ResourcesProvider implements Factory<Resources> {
    private final ApplicationContextModule module;

    public ResourcesProvider(ApplicationContextModule module) {
        this.module = module;
    }

    @Override
    public Resources get() {
        return provideResources(module);
    }

    public static ResourcesProvider create(ApplicationContextModule module) {
        return new ResourcesProvider(module);
    }

    public static Resources provideResources(ApplicationContextModule instance) {
        // Throws NullPointerException with this message when the module's provideResources returns
        // null.
        return Preconditions.checkNotNull(instance.provideResources(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
