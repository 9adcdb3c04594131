/*
 * Builds the app's repositories and its preference store, one method per interface, each
 * constructing a concrete implementation from the values it is handed. Most methods need only a
 * Context, an ApiService and a UserSessionManager. The factory classes in this package, such as
 * ProvideCursorStoreFactory and ProvideGroupStoreFactory, call these methods and null-check what
 * they return. createFileStore also takes a NotificationHelper, which ServiceModule.createService
 * builds from the conversation, setting, board and task repositories made here. The methods keep
 * no state, and every call constructs a new object with new.
 */
package me.galmevan.app.di.module;

import android.content.Context;
import android.content.res.Resources;

import com.liulishuo.okdownload.DownloadSerialQueue;

import javax.inject.Singleton;

import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.database.SharedPrefsStore;
import me.galmevan.core.database.repository.app.AppRepository;
import me.galmevan.core.database.repository.app.AppRepositoryImpl;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.board.BoardRepositoryImpl;
import me.galmevan.core.database.cast.CastRepositoryImpl;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.conversation.ThreadRepositoryImpl;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.repository.message.MessageRepositoryImpl;
import me.galmevan.core.database.receipt.ReceiptRepository;
import me.galmevan.core.database.receipt.ReceiptRepositoryImpl;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.repository.setting.SettingRepositoryImpl;
import me.galmevan.core.database.file.StorageFileRepositoryImpl;
import me.galmevan.core.database.file.StorageRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.repository.task.TaskRepositoryImpl;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.team.TeamMemberRepositoryImpl;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.database.dao2.UserRepositoryImpl;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;
import app.media.MediaStorage;
import app.network.di.ApiService;

/**
 * A final class with no fields, so any instance of it gives the same results.
 */
public final class DatabaseModule {

  /**
   * Builds the PreferenceStore as a SharedPrefsStore from the Context alone.
   * ProvideSessionFactory, ProvideDownloadsFactory and ProvideJobFactory each take a
   * PreferenceStore among their inputs.
   */
  @Singleton
  public final PreferenceStore createDatabase(Context context) {
    return new SharedPrefsStore(context);
  }

  /**
   * ProvideGroupStoreFactory calls this method to supply the BoardRepository.
   */
  @Singleton
  public final BoardRepository createGroupStore(Context context, ApiService apiService, UserSessionManager userSessionManager) {
    return new BoardRepositoryImpl(context, apiService, userSessionManager);
  }

  /**
   * ProvideRouteStoreFactory calls this method; the result is a CastRepositoryImpl exposed through
   * the CastService type.
   */
  @Singleton
  public final CastService createRouteStore(Context context, ApiService apiService, UserSessionManager userSessionManager) {
    return new CastRepositoryImpl(context, apiService, userSessionManager);
  }

  /**
   * Reached through ProvideCursorStoreFactory.provideCursorStore; returns a ThreadRepositoryImpl
   * under the ConversationRepository type.
   */
  @Singleton
  public final ConversationRepository createCursorStore(Context context, ApiService apiService, UserSessionManager userSessionManager) {
    return new ThreadRepositoryImpl(context, apiService, userSessionManager);
  }

  /**
   * Returns a SettingRepositoryImpl. SettingRepository is a type that ServiceModule.createService
   * and several presenter factories here take as input.
   */
  @Singleton
  public final SettingRepository createImageStore(Context context, ApiService apiService, UserSessionManager userSessionManager) {
    return new SettingRepositoryImpl(context, apiService, userSessionManager);
  }

  @Singleton
  public final StorageRepository createTagStore(Context context, ApiService apiService, UserSessionManager userSessionManager) {
    return new StorageFileRepositoryImpl(context, apiService, userSessionManager);
  }

  @Singleton
  public final TaskRepository createCacheStore(Context context, ApiService apiService, UserSessionManager userSessionManager) {
    return new TaskRepositoryImpl(context, apiService, userSessionManager);
  }

  @Singleton
  public final TeamMemberRepository createAccountStore(Context context, ApiService apiService, UserSessionManager userSessionManager) {
    return new TeamMemberRepositoryImpl(context, apiService, userSessionManager);
  }

  /**
   * Returns a UserRepositoryImpl under the UserDao type. ProvideLoaderFactory, ProvideUserFactory
   * and ProvideDownloadManagerFactory each take a UserDao.
   */
  @Singleton
  public final UserDao createSyncStore(Context context, ApiService apiService, UserSessionManager userSessionManager) {
    return new UserRepositoryImpl(context, apiService, userSessionManager);
  }

  /**
   * Besides the usual context, API service and session manager, this repository needs the
   * notification helper, media storage, the DownloadSerialQueue value and Resources.
   */
  @Singleton
  public final MessageRepository createFileStore(
          Context context,
          ApiService apiService,
          NotificationHelper messageNotificationManager,
          UserSessionManager userSessionManager,
          MediaStorage mediaStorage,
          DownloadSerialQueue downloadManager,
          Resources resources
  ) {
    // The constructor takes resources before downloadManager, the reverse of this method's
    // parameter order, so editing either list means rechecking this call.
    return new MessageRepositoryImpl(context, apiService, messageNotificationManager, userSessionManager, mediaStorage, resources, downloadManager);
  }

  public final AppRepository createMetaStore(Context context, ApiService apiService, UserSessionManager userSessionManager) {
    return new AppRepositoryImpl(context, apiService, userSessionManager);
  }

  public final ReceiptRepository createPreferenceStore(
    Context context, UserSessionManager userSessionManager, ApiService apiService) {
    return new ReceiptRepositoryImpl(context, userSessionManager, apiService);
  }

}
