package me.galmevan.app.di.module;

/**
 * Supplies the address uploaded media are fetched from, from the module's provideMediaUrl.
 */
public final class MediaUrlFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  public MediaUrlFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideMediaUrl(module);
  }

  public static MediaUrlFactory create(ApplicationModule module) {
    return new MediaUrlFactory(module);
  }

  public static String provideMediaUrl(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideMediaUrl(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
