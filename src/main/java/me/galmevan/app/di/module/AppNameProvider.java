/*
 * Dagger factory that yields the application name String by delegating each get() to
 * ApplicationModule.provideAppName and rejecting a null result.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppNameProvider implements Factory<String> {
    private final ApplicationModule module;

    public AppNameProvider(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public String get() {
        return provideAppName(module);
    }

    public static AppNameProvider create(ApplicationModule module) {
        return new AppNameProvider(module);
    }

    public static String provideAppName(ApplicationModule instance) {
        // A null return throws NullPointerException carrying this message, so no injection site
        // receives a null name.
        return Preconditions.checkNotNull(instance.provideAppName(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
