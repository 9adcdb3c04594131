/*
 * Supplies a PlacesPresenter whose only input is an ApiService, resolved on each get() and passed
 * to ModuleComponent.providePlacesPresenter.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.places.PlacesPresenter;
import app.network.di.ApiService;

public final class ProvideIdentityFactory implements Factory<PlacesPresenter> {
  private final ModuleComponent module;

  /**
   * The ApiService is the only thing this factory resolves.
   */
  private final Provider<ApiService> apiServiceProvider;

  public ProvideIdentityFactory(
      ModuleComponent module, Provider<ApiService> apiServiceProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public PlacesPresenter get() {
    return providePlacesPresenter(module, apiServiceProvider.get());
  }

  public static ProvideIdentityFactory create(ModuleComponent module,
      Provider<ApiService> apiServiceProvider) {
    return new ProvideIdentityFactory(module, apiServiceProvider);
  }

  /**
   * Usable without a factory instance. A null presenter from the module raises
   * NullPointerException with the message below.
   */
  public static PlacesPresenter providePlacesPresenter(ModuleComponent instance,
      ApiService apiService) {
    return Preconditions.checkNotNull(instance.providePlacesPresenter(apiService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
