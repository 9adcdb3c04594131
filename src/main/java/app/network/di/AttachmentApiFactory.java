/*
 * Dagger factory that asks NetworkModule to build the AttachmentAPI from a Retrofit instance.
 * get() takes the Retrofit from its provider on every call and passes it to provideAttachmentApi.
 * That method throws a NullPointerException with the shown message if the module returns null.
 */
package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.network.api.AttachmentAPI;

import retrofit2.Retrofit;

public final class AttachmentApiFactory implements Factory<AttachmentAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofit;

  public AttachmentApiFactory(NetworkModule module, Provider<Retrofit> retrofit) {
    this.module = module;
    this.retrofit = retrofit;
  }

  @Override
  public AttachmentAPI get() {
    return provideAttachmentApi(module, retrofit.get());
  }

  public static AttachmentApiFactory create(NetworkModule module, Provider<Retrofit> retrofit) {
    return new AttachmentApiFactory(module, retrofit);
  }

  public static AttachmentAPI provideAttachmentApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideAttachmentApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
