package app.network.di;

import dagger.internal.Factory;

import i.t;
import i.x;

import javax.inject.Provider;

import me.galmevan.core.util.UserSessionManager;

public final class ConfigFactory implements Factory<Config> {
  private final Provider<t> baseUrl;

  private final Provider<UserSessionManager> userSessionManager;

  private final Provider<x> client;

  public ConfigFactory(
      Provider<t> baseUrl,
      Provider<UserSessionManager> userSessionManager,
      Provider<x> client) {
    this.baseUrl = baseUrl;
    this.userSessionManager = userSessionManager;
    this.client = client;
  }

  @Override
  public Config get() {
    return newInstance(baseUrl.get(), userSessionManager.get(), client.get());
  }

  public static ConfigFactory create(
      Provider<t> baseUrl,
      Provider<UserSessionManager> userSessionManager,
      Provider<x> client) {
    return new ConfigFactory(baseUrl, userSessionManager, client);
  }

  public static Config newInstance(t baseUrl, UserSessionManager userSessionManager, x client) {
    return new Config(baseUrl, userSessionManager, client);
  }
}
