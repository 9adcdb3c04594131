package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies c.l.a.s from module.provideGson, which takes no inputs. Each get() calls the module
 * again.
 */
public final class GsonFactory implements Factory<c.l.a.s> {
  private final ApiModule module;

  public GsonFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public c.l.a.s get() {
    return provideGson(module);
  }

  public static GsonFactory create(ApiModule module) {
    return new GsonFactory(module);
  }

  public static c.l.a.s provideGson(ApiModule instance) {
    // A null result from the module throws NullPointerException here.
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
