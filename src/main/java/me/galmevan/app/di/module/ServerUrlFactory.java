/*
 * Supplies a String by passing another injected String to ApplicationModule.provideAudioDir and
 * rejecting a null result.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

public final class ServerUrlFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  private final Provider<String> rawUrlProvider;

  public ServerUrlFactory(ApplicationModule module, Provider<String> rawUrlProvider) {
    this.module = module;
    this.rawUrlProvider = rawUrlProvider;
  }

  @Override
  public String get() {
    // The input String is fetched from its provider at each call, so this binding depends on a
    // separate String binding being wired in. A null output throws a NullPointerException.
    return provideServerUrl(module, rawUrlProvider.get());
  }

  public static ServerUrlFactory create(
      ApplicationModule module, Provider<String> rawUrlProvider) {
    return new ServerUrlFactory(module, rawUrlProvider);
  }

  public static String provideServerUrl(ApplicationModule instance, String rawUrl) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideAudioDir(rawUrl),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
