/*
 * Supplies an okdownload DownloadSerialQueue obtained from
 * ApplicationModule.provideDownloadBuilder, using no inputs beyond the module held since
 * construction.
 */
package me.galmevan.app.di.module;

import com.liulishuo.okdownload.DownloadSerialQueue;

public final class DownloadManagerFactory implements dagger.internal.Factory<DownloadSerialQueue> {
  private final ApplicationModule module;

  public DownloadManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public DownloadSerialQueue get() {
    return proxyProvideDownloadManager(module);
  }

  public static DownloadManagerFactory create(ApplicationModule module) {
    return new DownloadManagerFactory(module);
  }

  public static DownloadSerialQueue proxyProvideDownloadManager(ApplicationModule instance) {
    // Each call asks the module again, so whether queues are shared depends on the module. A null
    // queue throws a NullPointerException.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideDownloadBuilder(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
