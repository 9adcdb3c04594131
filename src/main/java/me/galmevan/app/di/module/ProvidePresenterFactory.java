/*
 * Supplies the boardchat BoardPresenter by resolving sixteen dependencies and passing them to
 * ModuleComponent.provideBoardPresenter. Its inputs are close to ProvideDownloadManagerFactory's
 * but not the same: there is no UserDao or AppRepository, and a BoardRepository takes the sixth
 * repository slot. The numbered field names also point at different types; repositoryProvider2 is
 * a MessageRepository here but an AppRepository there, so check the order of any code copied
 * between the two. The constructor, create(), get() and the static helper all share one parameter
 * order, and nothing is cached between calls.
 */
package me.galmevan.app.di.module;

import com.liulishuo.okdownload.DownloadSerialQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.boardchat.BoardPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.receipt.ReceiptRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;
import app.message.processor.ChatSocketManager;
import app.media.MediaStorage;
import app.network.di.Config;
import okhttp3.Cache;
import okhttp3.Interceptor;

/**
 * A different class from the BoardPresenter that ProvideSearchFactory supplies, which comes from
 * the chat.detail package. The two share only a simple name and a module method name.
 */
public final class ProvidePresenterFactory implements Factory<BoardPresenter> {
  /**
   * ModuleComponent's sixteen-argument provideBoardPresenter does the construction; this class
   * only gathers the inputs.
   */
  private final ModuleComponent module;

  private final Provider<ConversationRepository> repositoryProvider;

  private final Provider<MessageRepository> repositoryProvider2;

  private final Provider<SettingRepository> repositoryProvider3;

  private final Provider<ReceiptRepository> repositoryProvider4;

  private final Provider<TaskRepository> repositoryProvider5;

  /**
   * The BoardRepository is the last repository in the order, after TaskRepository and before the
   * session manager.
   */
  private final Provider<BoardRepository> repositoryProvider6;

  private final Provider<UserSessionManager> sessionManagerProvider;

  private final Provider<Config> configProvider;

  /**
   * NotificationHelper is the type ServiceModule.createService builds, from a Context, four
   * repositories and the session manager.
   */
  private final Provider<NotificationHelper> helperProvider;

  private final Provider<MediaStorage> mediaStorageProvider;

  private final Provider<ChatSocketManager> chatSocketManagerProvider;

  /**
   * Holds an okhttp3.Cache, the twelfth value after the module, placed directly before the two
   * Interceptor providers.
   */
  private final Provider<Cache> socketClientProvider;

  /**
   * The first of the two Interceptor providers, thirteenth after the module. The constructor,
   * create() and the helper must all keep it ahead of socketClientProvider3.
   */
  private final Provider<Interceptor> socketClientProvider2;

  private final Provider<Interceptor> socketClientProvider3;

  /**
   * The OkDownload DownloadSerialQueue. It is also a parameter of DatabaseModule.createFileStore,
   * which builds the MessageRepository type held by repositoryProvider2.
   */
  private final Provider<DownloadSerialQueue> downloaderProvider;

  /**
   * A bare String passed last and untouched; null or empty values reach the module unchecked.
   */
  private final Provider<String> stringProvider;

  /**
   * Storing the providers resolves nothing; each one is called only inside get().
   */
  public ProvidePresenterFactory(
      ModuleComponent module,
      Provider<ConversationRepository> repositoryProvider,
      Provider<MessageRepository> repositoryProvider2,
      Provider<SettingRepository> repositoryProvider3,
      Provider<ReceiptRepository> repositoryProvider4,
      Provider<TaskRepository> repositoryProvider5,
      Provider<BoardRepository> repositoryProvider6,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<Config> configProvider,
      Provider<NotificationHelper> helperProvider,
      Provider<MediaStorage> mediaStorageProvider,
      Provider<ChatSocketManager> chatSocketManagerProvider,
      Provider<Cache> socketClientProvider,
      Provider<Interceptor> socketClientProvider2,
      Provider<Interceptor> socketClientProvider3,
      Provider<DownloadSerialQueue> downloaderProvider,
      Provider<String> stringProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.repositoryProvider2 = repositoryProvider2;
    this.repositoryProvider3 = repositoryProvider3;
    this.repositoryProvider4 = repositoryProvider4;
    this.repositoryProvider5 = repositoryProvider5;
    this.repositoryProvider6 = repositoryProvider6;
    this.sessionManagerProvider = sessionManagerProvider;
    this.configProvider = configProvider;
    this.helperProvider = helperProvider;
    this.mediaStorageProvider = mediaStorageProvider;
    this.chatSocketManagerProvider = chatSocketManagerProvider;
    this.socketClientProvider = socketClientProvider;
    this.socketClientProvider2 = socketClientProvider2;
    this.socketClientProvider3 = socketClientProvider3;
    this.downloaderProvider = downloaderProvider;
    this.stringProvider = stringProvider;
  }

  @Override
  public BoardPresenter get() {
    // The argument order must match provideBoardPresenter exactly. Swapping the two
    // Interceptor values would still compile.
    return provideBoardPresenter(module, repositoryProvider.get(), repositoryProvider2.get(), repositoryProvider3.get(), repositoryProvider4.get(), repositoryProvider5.get(), repositoryProvider6.get(), sessionManagerProvider.get(), configProvider.get(), helperProvider.get(), mediaStorageProvider.get(), chatSocketManagerProvider.get(), socketClientProvider.get(), socketClientProvider2.get(), socketClientProvider3.get(), downloaderProvider.get(), stringProvider.get());
  }

  public static ProvidePresenterFactory create(
      ModuleComponent module,
      Provider<ConversationRepository> repositoryProvider,
      Provider<MessageRepository> repositoryProvider2,
      Provider<SettingRepository> repositoryProvider3,
      Provider<ReceiptRepository> repositoryProvider4,
      Provider<TaskRepository> repositoryProvider5,
      Provider<BoardRepository> repositoryProvider6,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<Config> configProvider,
      Provider<NotificationHelper> helperProvider,
      Provider<MediaStorage> mediaStorageProvider,
      Provider<ChatSocketManager> chatSocketManagerProvider,
      Provider<Cache> socketClientProvider,
      Provider<Interceptor> socketClientProvider2,
      Provider<Interceptor> socketClientProvider3,
      Provider<DownloadSerialQueue> downloaderProvider,
      Provider<String> stringProvider) {
    return new ProvidePresenterFactory(module, repositoryProvider, repositoryProvider2, repositoryProvider3, repositoryProvider4, repositoryProvider5, repositoryProvider6, sessionManagerProvider, configProvider, helperProvider, mediaStorageProvider, chatSocketManagerProvider, socketClientProvider, socketClientProvider2, socketClientProvider3, downloaderProvider, stringProvider);
  }

  /**
   * The entry point for callers holding resolved values. get() also routes through it, so both
   * paths share the null check.
   */
  public static BoardPresenter provideBoardPresenter(ModuleComponent instance,
      ConversationRepository repository, MessageRepository repository2,
      SettingRepository repository3, ReceiptRepository repository4, TaskRepository repository5,
      BoardRepository repository6, UserSessionManager sessionManager, Config config,
      NotificationHelper helper, MediaStorage mediaStorage, ChatSocketManager chatSocketManager,
      Cache socketClient, Interceptor socketClient2, Interceptor socketClient3,
      DownloadSerialQueue downloader, String string) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideBoardPresenter(repository, repository2, repository3, repository4, repository5, repository6, sessionManager, config, helper, mediaStorage, chatSocketManager, socketClient, socketClient2, socketClient3, downloader, string), "Cannot return null from a non-@Nullable @Provides method");
  }
}
