/*
 * A Dagger factory that builds a UserSessionManager from an injected Context and PreferenceStore.
 */
package me.galmevan.core.util;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

import me.galmevan.core.database.PreferenceStore;

public final class ManagerFactory implements Factory<UserSessionManager> {
  private final Provider<Context> contextProvider;
  private final Provider<PreferenceStore> databaseProvider;

  public ManagerFactory(Provider<Context> contextProvider,
                        Provider<PreferenceStore> databaseProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
  }

  public static ManagerFactory create(Provider<Context> contextProvider,
                                      Provider<PreferenceStore> databaseProvider) {
    return new ManagerFactory(contextProvider, databaseProvider);
  }

  public static UserSessionManager newInstance(Context context, PreferenceStore database) {
    return new UserSessionManager(context, database);
  }

  @Override
  public UserSessionManager get() {
    // Each get() pulls current values from both providers and constructs a new manager, so calls
    // never share an instance. The static newInstance lets generated code build one without
    // holding providers.
    return newInstance(contextProvider.get(), databaseProvider.get());
  }
}
