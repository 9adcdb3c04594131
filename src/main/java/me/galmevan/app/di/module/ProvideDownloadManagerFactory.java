/*
 * Supplies a MessagesPresenter by resolving seventeen dependencies and passing them to
 * ModuleComponent.provideMessagesPresenter. The dependencies are six repositories, a UserDao, the
 * session manager and config, the notification and media helpers, a ChatSocketManager, an OkHttp
 * Cache, two OkHttp Interceptors, a DownloadSerialQueue and a String. Every get() reads all
 * seventeen providers in field order and builds the result through the module, and the static
 * helper does the same for values already resolved. The constructor, create(), get() and the
 * helper all keep one parameter order, so a new dependency has to go into the same position in all
 * four.
 */
package me.galmevan.app.di.module;

import com.liulishuo.okdownload.DownloadSerialQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.conversation.chat.MessagesPresenter;
import me.galmevan.core.database.repository.app.AppRepository;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.receipt.ReceiptRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;
import app.message.processor.ChatSocketManager;
import app.media.MediaStorage;
import app.network.di.Config;
import okhttp3.Cache;
import okhttp3.Interceptor;

public final class ProvideDownloadManagerFactory implements Factory<MessagesPresenter> {
  /**
   * ModuleComponent holds the provideMessagesPresenter method that builds the presenter; this
   * class only gathers its inputs.
   */
  private final ModuleComponent module;

  private final Provider<ConversationRepository> repositoryProvider;

  /**
   * UserDao is the type DatabaseModule.createSyncStore returns, backed by UserRepositoryImpl.
   */
  private final Provider<UserDao> daoProvider;

  private final Provider<AppRepository> repositoryProvider2;

  /**
   * DatabaseModule.createFileStore returns this type. That method takes a NotificationHelper,
   * which ServiceModule.createService builds from four repositories.
   */
  private final Provider<MessageRepository> repositoryProvider3;

  private final Provider<SettingRepository> repositoryProvider4;

  private final Provider<ReceiptRepository> repositoryProvider5;

  private final Provider<TaskRepository> repositoryProvider6;

  private final Provider<UserSessionManager> sessionManagerProvider;

  /**
   * Config comes from app.network.di, the same package as ApiService.
   */
  private final Provider<Config> configProvider;

  private final Provider<NotificationHelper> helperProvider;

  private final Provider<MediaStorage> mediaStorageProvider;

  private final Provider<ChatSocketManager> chatSocketManagerProvider;

  /**
   * Holds an okhttp3.Cache. It is the thirteenth value after the module and sits just before the
   * two Interceptor providers in every parameter list.
   */
  private final Provider<Cache> socketClientProvider;

  /**
   * This field and the next share the type Interceptor, so only their position tells them
   * apart. Swapping them in a call still compiles.
   */
  private final Provider<Interceptor> socketClientProvider2;

  private final Provider<Interceptor> socketClientProvider3;

  /**
   * This is the OkDownload queue type that processes download tasks one after another. The same
   * type is a parameter of DatabaseModule.createFileStore.
   */
  private final Provider<DownloadSerialQueue> downloaderProvider;

  /**
   * A bare String, passed as the last argument. This class passes it through untouched and places
   * no constraint on its value, including null or empty.
   */
  private final Provider<String> stringProvider;

  /**
   * Stores each provider without calling it, so constructing the factory resolves nothing; the
   * work happens in get().
   */
  public ProvideDownloadManagerFactory(
      ModuleComponent module,
      Provider<ConversationRepository> repositoryProvider,
      Provider<UserDao> daoProvider,
      Provider<AppRepository> repositoryProvider2,
      Provider<MessageRepository> repositoryProvider3,
      Provider<SettingRepository> repositoryProvider4,
      Provider<ReceiptRepository> repositoryProvider5,
      Provider<TaskRepository> repositoryProvider6,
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
    this.daoProvider = daoProvider;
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
  public MessagesPresenter get() {
    // Provider order must mirror provideMessagesPresenter's parameter list exactly. The two
    // Interceptor values rely on position alone.
    return provideMessagesPresenter(module, repositoryProvider.get(), daoProvider.get(), repositoryProvider2.get(), repositoryProvider3.get(), repositoryProvider4.get(), repositoryProvider5.get(), repositoryProvider6.get(), sessionManagerProvider.get(), configProvider.get(), helperProvider.get(), mediaStorageProvider.get(), chatSocketManagerProvider.get(), socketClientProvider.get(), socketClientProvider2.get(), socketClientProvider3.get(), downloaderProvider.get(), stringProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the module and the same seventeen providers in
   * the same order.
   */
  public static ProvideDownloadManagerFactory create(
      ModuleComponent module,
      Provider<ConversationRepository> repositoryProvider,
      Provider<UserDao> daoProvider,
      Provider<AppRepository> repositoryProvider2,
      Provider<MessageRepository> repositoryProvider3,
      Provider<SettingRepository> repositoryProvider4,
      Provider<ReceiptRepository> repositoryProvider5,
      Provider<TaskRepository> repositoryProvider6,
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
    return new ProvideDownloadManagerFactory(module, repositoryProvider, daoProvider, repositoryProvider2, repositoryProvider3, repositoryProvider4, repositoryProvider5, repositoryProvider6, sessionManagerProvider, configProvider, helperProvider, mediaStorageProvider, chatSocketManagerProvider, socketClientProvider, socketClientProvider2, socketClientProvider3, downloaderProvider, stringProvider);
  }

  /**
   * Lets a caller with already resolved values build the presenter without a factory instance.
   * get() routes through here, so both paths share the null check.
   */
  public static MessagesPresenter provideMessagesPresenter(ModuleComponent instance,
      ConversationRepository repository, UserDao dao, AppRepository repository2,
      MessageRepository repository3, SettingRepository repository4, ReceiptRepository repository5,
      TaskRepository repository6, UserSessionManager sessionManager, Config config,
      NotificationHelper helper, MediaStorage mediaStorage, ChatSocketManager chatSocketManager,
      Cache socketClient, Interceptor socketClient2, Interceptor socketClient3,
      DownloadSerialQueue downloader, String string) {
    // A null result from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideMessagesPresenter(repository, dao, repository2, repository3, repository4, repository5, repository6, sessionManager, config, helper, mediaStorage, chatSocketManager, socketClient, socketClient2, socketClient3, downloader, string), "Cannot return null from a non-@Nullable @Provides method");
  }
}
