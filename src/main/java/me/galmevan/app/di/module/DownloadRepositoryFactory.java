/*
 * Supplies a MediaView built by ModuleComponent.provideMediaView from a ChatSocketManager, a
 * MessageRepository, a MediaStorage, a String location and a DownloadSerialQueue. get() resolves
 * the five providers and passes them, with the module, to the static provideDownloadRepository,
 * which calls the module and rejects a null result.
 */
package me.galmevan.app.di.module;

import com.liulishuo.okdownload.DownloadSerialQueue;

import javax.inject.Provider;

import me.galmevan.app.chat.media.MediaView;
import me.galmevan.core.database.repository.message.MessageRepository;
import app.media.MediaStorage;
import app.message.processor.ChatSocketManager;

public final class DownloadRepositoryFactory implements dagger.internal.Factory<MediaView> {
  private final ModuleComponent module;

  private final Provider<ChatSocketManager> apiProvider;

  private final Provider<MessageRepository> msgRepoProvider;

  private final Provider<MediaStorage> fileStoreProvider;

  /**
   * Supplies the plain String passed as the fileLocation argument. Because any Provider<String>
   * would compile here, it must be wired to the intended binding.
   */
  private final Provider<String> fileLocationProvider;

  private final Provider<DownloadSerialQueue> downloadManagerProvider;

  public DownloadRepositoryFactory(
      ModuleComponent module,
      Provider<ChatSocketManager> apiProvider,
      Provider<MessageRepository> msgRepoProvider,
      Provider<MediaStorage> fileStoreProvider,
      Provider<String> fileLocationProvider,
      Provider<DownloadSerialQueue> downloadManagerProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.msgRepoProvider = msgRepoProvider;
    this.fileStoreProvider = fileStoreProvider;
    this.fileLocationProvider = fileLocationProvider;
    this.downloadManagerProvider = downloadManagerProvider;
  }

  @Override
  public MediaView get() {
    // Resolution follows argument order on every call, from the socket manager to the download
    // queue.
    return provideDownloadRepository(
        module,
        apiProvider.get(),
        msgRepoProvider.get(),
        fileStoreProvider.get(),
        fileLocationProvider.get(),
        downloadManagerProvider.get());
  }

  public static MediaView provideDownloadRepository(
      ModuleComponent instance,
      ChatSocketManager api,
      MessageRepository msgRepo,
      MediaStorage fileStore,
      String fileLocation,
      DownloadSerialQueue downloadManager) {
    // Throws a NullPointerException with the given message if the module returns null.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideMediaView(api, msgRepo, fileStore, fileLocation, downloadManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
