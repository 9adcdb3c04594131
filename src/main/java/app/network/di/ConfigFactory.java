/*
 * Dagger factory for Config. get() resolves the base url, the session manager and the OkHttpClient
 * from their providers and passes them, in that order, to newInstance. Each call builds a new
 * Config, and this factory keeps no instance. The new Config's upload url starts as the base url
 * followed by uploads/ until buildUrl replaces it.
 */
package app.network.di;

import dagger.internal.Factory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

import me.galmevan.core.util.UserSessionManager;

public final class ConfigFactory implements Factory<Config> {
  private final Provider<HttpUrl> baseUrl;

  private final Provider<UserSessionManager> userSessionManager;

  private final Provider<OkHttpClient> client;

  public ConfigFactory(
      Provider<HttpUrl> baseUrl,
      Provider<UserSessionManager> userSessionManager,
      Provider<OkHttpClient> client) {
    this.baseUrl = baseUrl;
    this.userSessionManager = userSessionManager;
    this.client = client;
  }

  @Override
  public Config get() {
    return newInstance(baseUrl.get(), userSessionManager.get(), client.get());
  }

  public static ConfigFactory create(
      Provider<HttpUrl> baseUrl,
      Provider<UserSessionManager> userSessionManager,
      Provider<OkHttpClient> client) {
    return new ConfigFactory(baseUrl, userSessionManager, client);
  }

  public static Config newInstance(HttpUrl baseUrl, UserSessionManager userSessionManager, OkHttpClient client) {
    return new Config(baseUrl, userSessionManager, client);
  }
}
