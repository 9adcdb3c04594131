/*
 * Wires the app's dependency graph with Dagger and pushes finished objects into activities,
 * fragments, services and handlers through the AppComponent inject overrides. Builder gathers nine
 * modules and supplies defaults for all of them except ApplicationContextModule. The constructor
 * keeps four of the modules and calls initialize(), which assigns the Provider fields in
 * dependency order. Fields wrapped with dagger.internal.DoubleCheck.provider yield one shared
 * instance per component. Most inject overrides delegate to a private inject method, which either
 * builds a new presenter from those providers and binds it, or sets fields through a members
 * injector. Private builders such as apiService() and deviceId() run their factory again on each
 * call.
 */
package me.galmevan.app.component;

import android.content.Context;
import android.content.res.Resources;

import com.squareup.moshi.Moshi;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.liulishuo.okdownload.DownloadSerialQueue;
import com.melbevex.sdk.client.MelbevexClient;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.io.File;
import java.util.Map;

import javax.inject.Provider;

import app.media.MediaStorage;
import app.media.MediaStorageFactory;
import app.network.di.ApiService;
import app.network.di.ApiServiceFactory;
import app.network.di.AttachmentApiFactory;
import app.network.di.AuthApiFactory;
import app.network.di.BoardApiFactory;
import app.network.di.BotApiFactory;
import app.network.di.OkHttpClientFactory;
import app.network.di.CallAdapterFactoryFactory;
import app.network.di.CastApiFactory;
import app.network.di.ChatApiFactory;
import app.network.di.Config;
import app.network.di.ConfigFactory;
import app.network.di.ContextInterceptorFactory;
import app.network.di.ConverterFactoryFactory;
import app.network.di.DownloadRetrofitFactory;
import app.network.di.FileApiFactory;
import app.network.di.FileCacheFactory;
import app.network.di.CacheModule;
import app.network.di.GsonFactory;
import app.network.di.LocationApiFactory;
import app.network.di.MiscApiFactory;
import app.network.di.InterceptorFactory;
import app.network.di.NetworkModule;
import app.network.di.ApiClientFactory;
import app.network.di.ProjectApiFactory;
import app.network.di.RetrofitFactory;
import app.network.di.TaskApiFactory;
import app.network.di.TeamApiFactory;
import app.network.di.TranslationApiFactory;
import app.network.di.UserApiFactory;
import app.network.di.VoipApiFactory;
import app.message.processor.ChatSocketManager;
import app.message.processor.ChatSocketManagerFactory;
import app.chat.core.voip.ChatSession;
import app.chat.core.voip.CallSignaling;

import me.galmevan.app.di.JobInjectTarget;
import me.galmevan.app.di.JobInjectTarget_MembersInjector;
import me.galmevan.app.ui.base.JobBinder;
import me.galmevan.app.ui.base.PresenterBinder;
import me.galmevan.app.base.mvp.ModelBinder;
import me.galmevan.app.di.module.ProvideRepositoryFactory;
import me.galmevan.app.di.module.ProvidesStoreFactory;
import me.galmevan.app.di.module.DatabaseProvider;
import me.galmevan.app.di.module.ApiKeyFactory;
import me.galmevan.app.di.module.AppNameFactory;
import me.galmevan.app.di.module.ModuleComponent;
import me.galmevan.app.di.module.AppVersionFactory;
import me.galmevan.app.di.module.ApplicationContextModule;
import me.galmevan.app.di.module.ApplicationModule;
import me.galmevan.app.di.module.ProvideDownloadManagerFactory;
import me.galmevan.app.di.module.ProvideLocalStoreFactory;
import me.galmevan.app.di.module.ServerUrlFactory;
import me.galmevan.app.di.module.ClockFactory;
import me.galmevan.app.di.module.ProvideSearchFactory;
import me.galmevan.app.di.module.ProvidePresenterFactory;
import me.galmevan.app.di.module.ProvideStoreFactory;
import me.galmevan.app.di.module.ProvideLoaderFactory;
import me.galmevan.app.di.module.ProvideBookmarkFactory;
import me.galmevan.app.di.module.ProvideGroupStoreFactory;
import me.galmevan.app.di.module.ProvideDatabaseFactory;
import app.network.di.CacheDirFactory;
import me.galmevan.app.di.module.CacheDirProvider;
import me.galmevan.app.di.module.ProvideCallManagerFactory;
import me.galmevan.app.di.module.ProvidePresenterFactory2;
import me.galmevan.app.di.module.HttpClientProvider;
import me.galmevan.app.di.module.CallProvider;
import me.galmevan.app.di.module.ProvideStorageFactory;
import me.galmevan.app.di.module.ChatRepositoryProvider;
import me.galmevan.app.di.module.ContactRepositoryProvider;
import me.galmevan.app.di.module.SearchRepositoryProvider;
import me.galmevan.app.di.module.ProfileRepositoryProvider;
import me.galmevan.app.di.module.ProvideRouteStoreFactory;
import me.galmevan.app.di.module.ShareRepositoryProvider;
import me.galmevan.app.di.module.SyncRepositoryFactory;
import me.galmevan.app.di.module.BookmarkRepositoryFactory;
import me.galmevan.app.di.module.UserRepositoryProvider;
import me.galmevan.app.di.module.ArticleStoreFactory;
import me.galmevan.app.di.module.ContextProvider;
import me.galmevan.app.di.module.ProvideCursorStoreFactory;
import me.galmevan.app.di.module.LibraryRepositoryFactory;
import me.galmevan.app.di.module.SearchStoreFactory;
import me.galmevan.app.di.module.PreferenceStoreFactory;
import me.galmevan.app.di.module.DatabaseModule;
import me.galmevan.app.di.module.DebugFlagFactory;
import me.galmevan.app.di.module.DeviceIdFactory;
import me.galmevan.app.di.module.DeviceModelFactory;
import me.galmevan.app.di.module.ApplicationStringFactoryB;
import me.galmevan.app.di.module.DownloadManagerFactory;
import me.galmevan.app.di.module.WidgetRepositoryFactory;
import me.galmevan.app.di.module.ExportConfigFactory;
import me.galmevan.app.di.module.TranslationRepositoryFactory;
import me.galmevan.app.di.module.ApplicationStringFactoryC;
import me.galmevan.app.di.module.PlaylistRepositoryFactory;
import me.galmevan.app.di.module.ProvidesUseCaseFactory;
import me.galmevan.app.di.module.ProvideSettingsFactory;
import me.galmevan.app.di.module.ProvideCatalogFactory;
import me.galmevan.app.di.module.JobCreatorFactory;
import me.galmevan.app.di.module.JobManagerFactory;
import me.galmevan.app.di.module.JobModule;
import me.galmevan.app.di.module.ProvideFeedFactory;
import me.galmevan.app.di.module.ProvideIdentityFactory;
import me.galmevan.app.di.module.ProvideJobFactory;
import me.galmevan.app.di.module.ProvideAuthFactory;
import me.galmevan.app.di.module.ProvideRepositoryFactory2;
import me.galmevan.app.di.module.AppNameProvider;
import me.galmevan.app.di.module.ReadingStoreFactory;
import me.galmevan.app.di.module.ProvideSyncFactory;
import me.galmevan.app.di.module.ChatViewModelProvider;
import me.galmevan.app.di.module.DatabaseProviderFactory;
import me.galmevan.app.di.module.SyncJobFactory;
import me.galmevan.app.di.module.GroupRepositoryProvider;
import me.galmevan.app.di.module.ServiceProviderFactory;
import me.galmevan.app.di.module.SettingsProvider;
import me.galmevan.app.di.module.NotificationProvider;
import me.galmevan.app.di.module.ThreadRepositoryProvider;
import me.galmevan.app.di.module.ChapterStoreFactory;
import me.galmevan.app.di.module.SyncStoreProvider;
import me.galmevan.app.di.module.SessionFactory;
import me.galmevan.app.di.module.ResourcesProvider;
import me.galmevan.app.di.module.HistoryStoreFactory;
import me.galmevan.app.di.module.CleanupJobFactory;
import me.galmevan.app.di.module.ServiceModule;
import me.galmevan.app.di.module.NotificationServiceFactory;
import me.galmevan.app.di.module.MessageStoreProvider;
import me.galmevan.app.di.module.ThemeStoreFactory;
import me.galmevan.app.di.module.DownloadRepositoryFactory;
import me.galmevan.app.di.module.ReaderRepositoryFactory;
import me.galmevan.app.di.module.SyncRepositoryFactory2;
import me.galmevan.app.di.module.SocketUrlFactory;
import me.galmevan.app.di.module.ApplicationStorageDirFactory;
import me.galmevan.app.di.module.SettingsRepositoryFactory;
import me.galmevan.app.di.module.AttachmentStoreProvider;
import me.galmevan.app.di.module.ProvidesPrefsRepositoryFactory;
import me.galmevan.app.di.module.ProvideSyncRepositoryFactory;
import me.galmevan.app.di.module.DraftStoreProvider;
import me.galmevan.app.di.module.ProvideSessionFactory;
import me.galmevan.app.di.module.ProvideAccountFactory;
import me.galmevan.app.di.module.KeyStoreProvider;
import me.galmevan.app.di.module.ExportJobFactory;
import me.galmevan.app.di.module.JobProvidesFactory;
import me.galmevan.app.di.module.AppDatabaseFactory;
import me.galmevan.app.di.module.ProvideUserFactory;
import me.galmevan.app.di.module.ProvideDownloadsFactory;
import me.galmevan.app.di.module.ApplicationStringFactoryD;
import me.galmevan.app.di.module.VoipClientProviderFactory;
import me.galmevan.app.di.module.VoipModule;
import me.galmevan.app.di.module.JobSchedulerFactory;
import me.galmevan.app.di.module.JobConfigFactory;
import me.galmevan.app.main.PresenterInjector;
import me.galmevan.app.main.TeamDependencies;
import me.galmevan.app.service.DownloadService;
import me.galmevan.app.service.DownloadServiceMembersInjector;
import me.galmevan.app.service.SyncService;
import me.galmevan.app.service.SyncServiceMembersInjector;
import me.galmevan.app.service.handler.CallMembersInjector;
import me.galmevan.app.service.handler.MessagingServiceContainer;
import me.galmevan.app.service.handler.NotificationHandler;
import me.galmevan.app.service.handler.NotifierMembersInjector;
import me.galmevan.app.service.handler.TaskMembersInjector;
import me.galmevan.app.service.handler.MelbevexHandler;
import me.galmevan.app.service.receiver.ReceiverMembersInjector;
import me.galmevan.app.service.receiver.WebSocketHolder;
import me.galmevan.app.service.voip.CallDependencies;
import me.galmevan.app.service.voip.VoipMembersInjector;
import me.galmevan.app.ui.activity.AboutActivity;
import me.galmevan.app.ui.activity.AboutActivityMembersInjector;
import me.galmevan.app.ui.activity.AccountActivity;
import me.galmevan.app.ui.activity.AccountActivityMembersInjector;
import me.galmevan.app.ui.activity.AddBoardMemberActivity;
import me.galmevan.app.ui.activity.AddTaskAssigneeActivity;
import me.galmevan.app.ui.activity.AppsConversationActivity;
import me.galmevan.app.ui.activity.AppsListActivity;
import me.galmevan.app.ui.activity.AssignAdminActivity;
import me.galmevan.app.ui.activity.BoardChatDetailActivity;
import me.galmevan.app.ui.activity.BoardConversationActivity;
import me.galmevan.app.ui.activity.BoardListActivity;
import me.galmevan.app.ui.activity.BoardMembersActivity;
import me.galmevan.app.ui.activity.CallActivity;
import me.galmevan.app.ui.activity.CastChatDetailActivity;
import me.galmevan.app.ui.activity.CastConversationActivity;
import me.galmevan.app.ui.activity.CastListActivity;
import me.galmevan.app.ui.activity.CastMembersActivity;
import me.galmevan.app.ui.activity.CastProfileActivity;
import me.galmevan.app.ui.activity.ChangeCodeActivity;
import me.galmevan.app.ui.activity.ContactDetailActivity;
import me.galmevan.app.ui.activity.ContactListActivity;
import me.galmevan.app.ui.activity.CreateBoardActivity;
import me.galmevan.app.ui.activity.CreateCastActivity;
import me.galmevan.app.ui.activity.CreateDiskusiActivity;
import me.galmevan.app.ui.activity.CreateSiaranActivity;
import me.galmevan.app.ui.activity.CreateUpdateTaskActivity;
import me.galmevan.app.ui.activity.CurrentLocationActivity;
import me.galmevan.app.ui.activity.DiskusiProfileActivity;
import me.galmevan.app.ui.activity.EditProfileActivity;
import me.galmevan.app.ui.activity.EditProfileActivityMembersInjector;
import me.galmevan.app.ui.activity.EditTeamProfileActivity;
import me.galmevan.app.ui.activity.FigurProfileActivity;
import me.galmevan.app.ui.activity.IncomingCallActivity;
import me.galmevan.app.ui.activity.InitializingActivity;
import me.galmevan.app.ui.activity.InviteTeamMemberActivity;
import me.galmevan.app.ui.activity.InvitedTeamMembersActivity;
import me.galmevan.app.ui.activity.LanguageAndTranslateSelectionActivity;
import me.galmevan.app.ui.activity.LocationPickerActivity;
import me.galmevan.app.ui.activity.MainActivity;
import me.galmevan.app.ui.activity.ManageMembersActivity;
import me.galmevan.app.ui.activity.MediaPreviewActivity;
import me.galmevan.app.ui.activity.MemberPickerActivity;
import me.galmevan.app.ui.activity.MessageForwardActivity;
import me.galmevan.app.ui.activity.MessagePreviewActivity;
import me.galmevan.app.ui.activity.NewChatActivity;
import me.galmevan.app.ui.activity.NotificationSettingActivity;
import me.galmevan.app.ui.activity.PersonalChatDetailActivity;
import me.galmevan.app.ui.activity.PersonalConversationActivity;
import me.galmevan.app.ui.activity.ReceiptDetailActivity;
import me.galmevan.app.ui.activity.RequestVerificationCodeActivity;
import me.galmevan.app.ui.activity.SendContactActivity;
import me.galmevan.app.ui.activity.SendMediaPreviewActivity;
import me.galmevan.app.ui.activity.SendToChatActivity;
import me.galmevan.app.ui.activity.SendToChatActivityMembersInjector;
import me.galmevan.app.ui.activity.SettingActivity;
import me.galmevan.app.ui.activity.ShareEntityLinkActivity;
import me.galmevan.app.ui.activity.SharedMediaActivity;
import me.galmevan.app.ui.activity.SiaranProfileActivity;
import me.galmevan.app.ui.activity.SignupActivity;
import me.galmevan.app.ui.activity.StorageFilePreviewActivity;
import me.galmevan.app.ui.activity.StorageFilesListActivity;
import me.galmevan.app.ui.activity.TaskDetailActivity;
import me.galmevan.app.ui.activity.TeamDetailsActivity;
import me.galmevan.app.ui.activity.TeamDetailsActivityMembersInjector;
import me.galmevan.app.ui.activity.TeamIDCheckActivity;
import me.galmevan.app.ui.activity.TeamMemberListActivity;
import me.galmevan.app.ui.activity.UserProfileActivity;
import me.galmevan.app.ui.activity.VerifyCodeActivity;
import me.galmevan.app.ui.fragment.ChatListFragment;
import me.galmevan.app.ui.fragment.ChatSearchFragment;
import me.galmevan.app.ui.fragment.HomeFragment;
import me.galmevan.app.ui.fragment.PhotoCameraFragment;
import me.galmevan.app.ui.fragment.SettingsFragment;
import me.galmevan.app.ui.fragment.SharedDocumentsFragment;
import me.galmevan.app.ui.fragment.SharedMediaFragment;
import me.galmevan.app.ui.fragment.TaskListFragment;
import me.galmevan.app.ui.fragment.VideoCameraFragment;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.app.AppRepository;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.receipt.ReceiptRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.file.StorageRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.network.api.AttachmentAPI;
import me.galmevan.core.network.api.AuthAPI;
import me.galmevan.core.network.api.BoardAPI;
import me.galmevan.core.network.api.BotAPI;
import me.galmevan.core.network.api.CastAPI;
import me.galmevan.core.network.api.ChatAPI;
import me.galmevan.core.network.api.FileAPI;
import me.galmevan.core.network.api.LocationAPI;
import me.galmevan.core.network.api.MiscAPI;
import me.galmevan.core.network.api.ProjectAPI;
import me.galmevan.core.network.api.TaskAPI;
import me.galmevan.core.network.api.TeamAPI;
import me.galmevan.core.network.api.TranslationAPI;
import me.galmevan.core.network.api.UserAPI;
import me.galmevan.core.network.api.VoipAPI;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;
import me.galmevan.core.util.ManagerFactory;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class AppComponentImpl implements AppComponent {
  /**
   * Fifteen fields hold API providers: this one through castApiProvider, plus authApiProvider,
   * teamApiProvider, userApiProvider, attachmentApiProvider and locationApiProvider. initialize()
   * caches each of them and builds every one except attachmentApiProvider from retrofitProvider.
   * All fifteen feed apiServiceProvider and apiService(), and nothing else in this class reads
   * them.
   */
  private Provider<BoardAPI> boardApiProvider;

  private Provider<BotAPI> botApiProvider;

  private Provider<TranslationAPI> translationApiProvider;

  private Provider<ProjectAPI> projectApiProvider;

  private Provider<MiscAPI> miscApiProvider;

  private Provider<ChatAPI> chatApiProvider;

  private Provider<TaskAPI> taskApiProvider;

  private Provider<VoipAPI> voipApiProvider;

  private Provider<FileAPI> fileApiProvider;

  private Provider<CastAPI> castApiProvider;

  private Provider<String> appNameProvider;

  /**
   * Passed to the repository, media storage, socket manager and voip factories in initialize(). It
   * is not cached here, so each consumer gets whatever ApiServiceFactory yields on that consumer's
   * own get(). The private presenter methods do not read this field; they call apiService()
   * instead.
   */
  private Provider<ApiService> apiServiceProvider;

  /**
   * Cached, so every presenter, job and the socket manager that takes a ConversationRepository
   * receives the same instance for the life of this component.
   */
  private Provider<ConversationRepository> conversationRepositoryProvider;

  private Provider<SettingRepository> settingRepositoryProvider;

  private Provider<BoardRepository> boardRepositoryProvider;

  private Provider<TaskRepository> taskRepositoryProvider;

  /**
   * Cached. Built from the conversation, setting, board and task repositories, so those four must
   * be assigned first. The same helper goes to presenters, the message repository, the socket
   * manager, the update-read job, NotificationHandler, CallDependencies and
   * MessagingServiceContainer's neighbours that read it.
   */
  private Provider<NotificationHelper> notificationHelperProvider;

  /**
   * Root for the four media directory providers that follow. initialize() builds imageDirProvider,
   * videoDirProvider, audioDirProvider and documentDirProvider from it, so it has to be assigned
   * before them.
   */
  private Provider<String> storageDirProvider;

  private Provider<String> imageDirProvider;

  private Provider<String> videoDirProvider;

  private Provider<String> audioDirProvider;

  private Provider<String> documentDirProvider;

  /**
   * Cached MediaStorage built from the four directory strings and apiServiceProvider. The same
   * instance reaches presenters, the message repository, the multiple-forward job and
   * DownloadService.
   */
  private Provider<MediaStorage> mediaStorageProvider;

  /**
   * Holds okdownload's DownloadSerialQueue and is cached. Presenters, the message repository and
   * DownloadService therefore all enqueue into one queue per component. It is built from the
   * application module alone, with no context.
   */
  private Provider<DownloadSerialQueue> downloadManagerProvider;

  /**
   * Only messageRepositoryProvider's factory reads it. It is cached and built from the context
   * module directly rather than from contextProvider.
   */
  private Provider<Resources> resourcesProvider;

  private Provider<MessageRepository> messageRepositoryProvider;

  private Provider<TeamMemberRepository> teamMemberRepositoryProvider;

  /**
   * Holds a CastService. It is cached and, like the repositories around it, built from
   * contextProvider, apiServiceProvider and the session manager, in that order.
   */
  private Provider<CastService> castRepositoryProvider;

  private Provider<ReceiptRepository> receiptRepositoryProvider;

  /**
   * Cached UserDao built through AppDatabaseFactory. Many presenters receive its value, and the
   * socket manager and call manager factories receive the provider itself.
   */
  private Provider<UserDao> userDaoProvider;

  /**
   * Input to nearly every other provider. initialize() assigns it first, because a field passed to
   * a factory before it is assigned would hand that factory null.
   */
  private Provider<Context> contextProvider;

  private Provider<String> socketUrlProvider;

  /**
   * Cached PreferenceStore. userSessionManagerProvider and the chat socket manager are built from
   * it, and the auth, main and settings presenters and MessagingServiceContainer receive its
   * value.
   */
  private Provider<PreferenceStore> appDatabaseProvider;

  /**
   * Not cached, and only chatSocketManagerProvider receives it. Presenters call deviceId()
   * instead, which calls DeviceIdFactory.provideDeviceId directly each time.
   */
  private Provider<String> deviceIdProvider;

  /**
   * The most widely read provider: nearly every presenter and repository takes its value.
   * AccountActivity, AboutActivity and TeamDetailsActivity receive it alone, with no presenter.
   */
  private Provider<UserSessionManager> userSessionManagerProvider;

  /**
   * Cached String built by AppNameProvider. The conversation and media presenters and the socket
   * manager receive it. In several factory calls it sits beside other String arguments, so only
   * its position tells it apart from them.
   */
  private Provider<String> mediaUrlProvider;

  /**
   * Read by retrofitProvider, downloadRetrofitProvider and configProvider. Because it is not
   * cached, each of them gets its own ClockFactory result on get().
   */
  private Provider<HttpUrl> baseUrlProvider;

  /**
   * Cached ChatSocketManager shared by presenters, five of the six jobs, NotificationHandler,
   * TeamDependencies and WebSocketHolder. Only the update-read job does without it.
   */
  private Provider<ChatSocketManager> chatSocketManagerProvider;

  /**
   * Cached Moshi instance. It feeds the converter factory, both ApiService paths and the socket
   * manager, so all of them serialize with one configuration.
   */
  private Provider<Moshi> jsonProvider;

  /**
   * Cached Config built from the base URL, the session manager and the shared OkHttpClient. The
   * conversation presenters and storageFilesPresenter() receive it.
   */
  private Provider<Config> configProvider;

  private Provider<Converter.Factory> converterFactoryProvider;

  /**
   * Only read inside initialize(). callSignalingProvider and callManagerProvider both receive it,
   * so both are built on the same cached client.
   */
  private Provider<MelbevexClient> voipClientProvider;

  private Provider<CallAdapter.Factory> callAdapterFactoryProvider;

  /**
   * Cached CallSignaling shared by mainPresenter(), the two call presenters, MelbevexHandler and
   * CallDependencies.
   */
  private Provider<CallSignaling> callSignalingProvider;

  /**
   * Holds OkHttp's HttpLoggingInterceptor from OkHttpClientFactory. Only ApiClientFactory reads
   * it, as the first of its six providers.
   */
  private Provider<okhttp3.logging.HttpLoggingInterceptor> cacheInterceptorProvider;

  /**
   * The six Provider<Job> fields are assigned without caching and leave this class only through
   * jobProvidersMapProvider, keyed by tag.
   */
  private Provider<Job> wsConnectionJobProvider;

  /**
   * Cached Boolean. It is read by the HTTP client factory, the socket manager, the voip client,
   * call signaling and callPresenter().
   */
  private Provider<Boolean> debugFlagProvider;

  private Provider<Job> wsCloseConnectionJobProvider;

  /**
   * Its only reader is fileCacheProvider, which is why initialize() assigns it just before that
   * field.
   */
  private Provider<File> cacheDirProvider;

  private Provider<Job> updateReadJobProvider;

  /**
   * Cached okhttp3.Cache. ApiClientFactory receives it, and the conversation-style presenters and
   * messagePreviewPresenter() also get the same Cache value directly.
   */
  private Provider<okhttp3.Cache> fileCacheProvider;

  private Provider<Job> sendReadReceiptJobProvider;

  /**
   * One of three Provider<okhttp3.Interceptor> fields. It goes to ApiClientFactory and its value
   * goes to the conversation-style presenters, always just before contextInterceptorProvider's
   * value.
   */
  private Provider<okhttp3.Interceptor> networkInterceptorProvider;

  private Provider<Job> updateStatusJobProvider;

  /**
   * Built with contextProvider, unlike networkInterceptorProvider. Both reach the same factories
   * and presenters, so only argument position distinguishes them.
   */
  private Provider<okhttp3.Interceptor> contextInterceptorProvider;

  private Provider<Job> multipleForwardJobProvider;

  /**
   * Only ApiClientFactory receives it; unlike the other two interceptors, no presenter does.
   */
  private Provider<okhttp3.Interceptor> retryInterceptorProvider;

  /**
   * Map from job tag to Provider<Job>, assembled once in initialize(). Its only reader is the
   * JobCreator factory.
   */
  private Provider<Map<String, Provider<Job>>> jobProvidersMapProvider;

  /**
   * Cached OkHttpClient built from the six interceptor and cache providers. retrofitProvider and
   * configProvider take it; downloadRetrofitProvider does not.
   */
  private Provider<OkHttpClient> httpClientProvider;

  /**
   * Cached JobCreator from JobManagerFactory over the tag map. Its only reader is
   * jobManagerProvider's factory.
   */
  private Provider<JobCreator> jobCreatorProvider;

  /**
   * Not cached here. Fourteen API factories read it, each on its own first get(), while the
   * OkHttpClient they receive comes from the cached httpClientProvider.
   */
  private Provider<Retrofit> retrofitProvider;

  /**
   * Cached JobManager. mainPresenter(), the five conversation-style activities, SendToChatActivity
   * and JobInjectTarget all get this one instance.
   */
  private Provider<JobManager> jobManagerProvider;

  private Provider<AuthAPI> authApiProvider;

  /**
   * Holds a ChatSession. It is cached and built from the voip client, the user DAO, the session
   * manager and apiServiceProvider; both call presenters and both call handlers share it.
   */
  private Provider<ChatSession> callManagerProvider;

  private Provider<TeamAPI> teamApiProvider;

  /**
   * Read only by storageFilesPresenter(), and assigned last in initialize() because nothing else
   * in initialize() depends on it.
   */
  private Provider<StorageRepository> storageRepositoryProvider;

  private Provider<UserAPI> userApiProvider;

  /**
   * Built without an OkHttpClient argument, and its only reader is attachmentApiProvider.
   * Attachment calls therefore do not go through httpClientProvider's interceptors the way the
   * other fourteen APIs do.
   */
  private Provider<Retrofit> downloadRetrofitProvider;

  private Provider<AttachmentAPI> attachmentApiProvider;

  private Provider<LocationAPI> locationApiProvider;

  /**
   * Four modules are kept as fields because the private presenter methods call module factories at
   * injection time. The other five modules are used only inside initialize().
   */
  private final ApplicationModule applicationModule;

  private final NetworkModule networkModule;

  private final ModuleComponent presenterModule;

  private final DatabaseModule databaseModule;

  /**
   * Like every presenter method below, it builds a new presenter on each call by calling the
   * static factory method directly. Only the arguments come from providers, so repositories are
   * shared between screens while presenters are not.
   */
  private me.galmevan.app.mvp.TaskUploadPresenter createUpdateTaskPresenter() {
    return PreferenceStoreFactory.providePreferenceStore(presenterModule, taskRepositoryProvider.get(),
        boardRepositoryProvider.get(), conversationRepositoryProvider.get(), messageRepositoryProvider.get(),
        userSessionManagerProvider.get(), mediaStorageProvider.get());
  }

  private String deviceId() {
    // Nothing caches the result: DeviceIdFactory.provideDeviceId runs on every call with the
    // cached Context. signupPresenter(), verifyCodePresenter() and editTeamProfilePresenter() each
    // call it once per injection.
    return DeviceIdFactory.provideDeviceId(applicationModule, contextProvider.get());
  }

  private me.galmevan.app.c.board.CastPresenter editProfilePresenter() {
    // Calls apiService(), so each EditProfileActivity injection also runs the ApiService factory
    // once, alongside the cached repositories and DAO.
    return WidgetRepositoryFactory.provideWidgetRepository(presenterModule, apiService(), userSessionManagerProvider.get(),
        conversationRepositoryProvider.get(), boardRepositoryProvider.get(), castRepositoryProvider.get(),
        userDaoProvider.get());
  }

  private me.galmevan.app.screen.message.MessagePresenter editTeamProfilePresenter() {
    // The app name and deviceId() are both String. Keep them in the order of
    // ExportConfigFactory.provideExportConfig. signupPresenter() passes the same app name, device
    // model, app version and device id tail. verifyCodePresenter() passes the app name, the client
    // secret, the device model and the device id; requestVerificationCodePresenter() only the app
    // name and the client secret.
    return ExportConfigFactory.provideExportConfig(presenterModule, apiService(), userSessionManagerProvider.get(),
        appDatabaseProvider.get(), AppNameFactory.proxyProvideAppName(applicationModule),
        DeviceModelFactory.provideDeviceModel(applicationModule),
        AppVersionFactory.provideAppVersion(applicationModule, contextProvider.get()), deviceId());
  }

  private me.galmevan.app.apps.AppsPresenter homePresenter() {
    // Goes through botRepository(), which calls apiService(). Each HomeFragment injection
    // therefore runs the ApiService factory once.
    return TranslationRepositoryFactory.provideTranslationRepository(presenterModule, userSessionManagerProvider.get(), botRepository());
  }

  private me.galmevan.app.call.presenter.ConferenceLoginPresenter incomingCallPresenter() {
    // Receives the cached ChatSession and CallSignaling, the same two instances that
    // MelbevexHandler and CallDependencies are given within this component.
    return PlaylistRepositoryFactory.providePlaylistRepository(presenterModule, userDaoProvider.get(),
        conversationRepositoryProvider.get(), callManagerProvider.get(), callSignalingProvider.get(),
        userSessionManagerProvider.get());
  }

  private me.galmevan.app.chat.SyncPresenter initializingPresenter() {
    // Takes twelve dependencies, the widest set of repositories plus the socket manager and
    // notification helper. Any cached provider that is first read here is constructed during this
    // call, so that construction cost falls on the InitializingActivity injection.
    return ProvidesUseCaseFactory.provideUseCase(presenterModule, conversationRepositoryProvider.get(),
        teamMemberRepositoryProvider.get(), boardRepositoryProvider.get(), castRepositoryProvider.get(),
        userDaoProvider.get(), messageRepositoryProvider.get(), settingRepositoryProvider.get(),
        appDatabaseProvider.get(), apiService(), userSessionManagerProvider.get(),
        notificationHelperProvider.get(), chatSocketManagerProvider.get());
  }

  private me.galmevan.app.screen.team.MembersPresenter inviteTeamMemberPresenter() {
    return ProvideSettingsFactory.provideMembersPresenter(presenterModule, teamMemberRepositoryProvider.get());
  }

  private me.galmevan.app.main.TeamMemberView invitedTeamMembersPresenter() {
    return ProvideAuthFactory.provideTeamMemberView(presenterModule, teamMemberRepositoryProvider.get(),
        userSessionManagerProvider.get());
  }

  private me.galmevan.app.chatsetting.LanguageSelector languageSelectionPresenter() {
    return ProvideFeedFactory.provideLanguageSelector(presenterModule, settingRepositoryProvider.get());
  }

  private me.galmevan.app.places.PlacesPresenter locationPresenter() {
    return ProvideIdentityFactory.providePlacesPresenter(presenterModule, apiService());
  }

  private me.galmevan.app.main.TeamView mainPresenter() {
    // Reads jobManagerProvider, which initialize() builds from jobCreatorProvider and the tag map.
    // Because initialize() finishes in the constructor, every job provider is assigned before any
    // inject method can reach this.
    return ProvideJobFactory.provideTeamView(presenterModule, apiService(), appDatabaseProvider.get(),
        userSessionManagerProvider.get(), callSignalingProvider.get(), jobManagerProvider.get());
  }

  private me.galmevan.app.screen.team.TeamMemberView manageMembersPresenter() {
    return ProvideCatalogFactory.provideMemberView(presenterModule, teamMemberRepositoryProvider.get(),
        castRepositoryProvider.get(), conversationRepositoryProvider.get(), userSessionManagerProvider.get());
  }

  private me.galmevan.app.media.MessagePresenter mediaPreviewPresenter() {
    // Reads mediaUrlProvider and mediaStorageProvider but not the download queue, unlike
    // sharedFilesPresenter(). It also calls no ApiService builder.
    return ProvideRepositoryFactory2.provideRepository(presenterModule, messageRepositoryProvider.get(),
        userSessionManagerProvider.get(), mediaStorageProvider.get(), mediaUrlProvider.get());
  }

  private me.galmevan.app.boards.BoardPresenter messagePreviewPresenter() {
    // Takes seventeen dependencies. The network and context interceptor values are both
    // okhttp3.Interceptor, so their positions must match
    // ChatViewModelProvider.provideBoardPresenter or the two swap silently. receiptRepository()
    // calls apiService(), so each injection builds one ApiService.
    return ChatViewModelProvider.provideBoardPresenter(presenterModule, boardRepositoryProvider.get(),
        castRepositoryProvider.get(), chatSocketManagerProvider.get(), conversationRepositoryProvider.get(),
        messageRepositoryProvider.get(), settingRepositoryProvider.get(), receiptRepository(),
        taskRepositoryProvider.get(), userSessionManagerProvider.get(), configProvider.get(),
        notificationHelperProvider.get(), mediaStorageProvider.get(), fileCacheProvider.get(),
        networkInterceptorProvider.get(), contextInterceptorProvider.get(), downloadManagerProvider.get(),
        mediaUrlProvider.get());
  }

  private me.galmevan.app.teammembers.TeamPresenter newChatPresenter() {
    return GroupRepositoryProvider.provideTeamPresenter(presenterModule, conversationRepositoryProvider.get(),
        teamMemberRepositoryProvider.get(), userDaoProvider.get(), userSessionManagerProvider.get());
  }

  private me.galmevan.app.chatsetting.SettingsPresenter notificationSettingPresenter() {
    // Needs only settings and the notification helper, so this screen's injection builds no
    // ApiService.
    return SettingsProvider.provideSettingsPresenter(presenterModule, settingRepositoryProvider.get(),
        notificationHelperProvider.get());
  }

  private me.galmevan.app.chat.detail.BoardThreadPresenter personalChatDetailPresenter() {
    return NotificationProvider.provideBoardThreadPresenter(presenterModule, settingRepositoryProvider.get(),
        messageRepositoryProvider.get(), userDaoProvider.get(), conversationRepositoryProvider.get());
  }

  private me.galmevan.app.announcements.AnnouncementView personalConversationPresenter() {
    // Seventeen dependencies. Here the socket manager follows mediaStorageProvider, while in
    // messagePreviewPresenter() it comes third. Each factory's own parameter list fixes its order,
    // so one call cannot be copied into another.
    return ThreadRepositoryProvider.provideAnnouncementView(presenterModule, conversationRepositoryProvider.get(),
        userDaoProvider.get(), teamMemberRepositoryProvider.get(), messageRepositoryProvider.get(),
        settingRepositoryProvider.get(), receiptRepository(), taskRepositoryProvider.get(),
        userSessionManagerProvider.get(), configProvider.get(), notificationHelperProvider.get(),
        mediaStorageProvider.get(), chatSocketManagerProvider.get(), fileCacheProvider.get(),
        networkInterceptorProvider.get(), contextInterceptorProvider.get(), downloadManagerProvider.get(),
        mediaUrlProvider.get());
  }

  private me.galmevan.app.board.create.InviteMemberPresenter memberPickerPresenter() {
    return ReadingStoreFactory.provideReadingStore(presenterModule, teamMemberRepositoryProvider.get(),
        userSessionManagerProvider.get());
  }

  private me.galmevan.app.chat.receipt.ReceiptPresenter receiptDetailPresenter() {
    // receiptRepository() calls apiService(), so a ReceiptDetailActivity injection runs the
    // ApiService factory once. The message repository and socket manager are the cached ones.
    return ChapterStoreFactory.provideChapterStore(presenterModule, receiptRepository(),
        messageRepositoryProvider.get(), chatSocketManagerProvider.get());
  }

  /**
   * Goes through SyncStoreProvider on each call and calls apiService() for it. Every
   * presenter that takes a receipt repository therefore also runs the ApiService factory again.
   */
  private ReceiptRepository receiptRepository() {
    return SyncStoreProvider.provideReceiptRepository(databaseModule, contextProvider.get(),
        userSessionManagerProvider.get(), apiService());
  }

  private me.galmevan.app.screen.auth.signup.SignupPresenter requestVerificationCodePresenter() {
    // Both trailing String arguments are read straight from applicationModule on each call;
    // neither goes through a cached provider.
    return SessionFactory.provideSession(presenterModule, apiService(),
        userSessionManagerProvider.get(), appDatabaseProvider.get(), AppNameFactory.proxyProvideAppName(applicationModule),
        ApiKeyFactory.provideApiKey(applicationModule));
  }

  private me.galmevan.app.media.ThreadPresenter sendMediaPreviewPresenter() {
    return HistoryStoreFactory.provideHistoryStore(presenterModule, mediaStorageProvider.get(),
        boardRepositoryProvider.get());
  }

  private me.galmevan.app.chatsetting.ProfilePresenter settingPresenter() {
    // SettingActivity and SettingsFragment both use this method, so each gets its own presenter
    // and each injection runs apiService() once.
    return NotificationServiceFactory.provideNotificationService(presenterModule, userSessionManagerProvider.get(),
        appDatabaseProvider.get(), apiService(), settingRepositoryProvider.get(), userDaoProvider.get());
  }

  private me.galmevan.app.board.cast.InfoPresenter shareEntityLinkPresenter() {
    return ThemeStoreFactory.provideThemeStore(presenterModule, castRepositoryProvider.get(),
        boardRepositoryProvider.get());
  }

  public static AppComponentImpl.Builder newBuilder() {
    // The only way to obtain a Builder, since Builder's constructor is private. Call build() on it
    // to get the component.
    return new AppComponentImpl.Builder();
  }

  private me.galmevan.app.chat.media.MediaView sharedFilesPresenter() {
    // SharedMediaFragment and SharedDocumentsFragment both call this, so each fragment gets a
    // separate presenter over the same cached socket manager, repository, storage and download
    // queue.
    return DownloadRepositoryFactory.provideDownloadRepository(presenterModule, chatSocketManagerProvider.get(),
        messageRepositoryProvider.get(), mediaStorageProvider.get(), mediaUrlProvider.get(),
        downloadManagerProvider.get());
  }

  private me.galmevan.app.screen.board.admin.BoardInfoPresenter addBoardMemberPresenter() {
    return ProvideRepositoryFactory.provideBoardInfoPresenter(presenterModule, teamMemberRepositoryProvider.get(),
        boardRepositoryProvider.get());
  }

  private me.galmevan.app.chat.media.DownloadPresenter sharedMediaPresenter() {
    // SharedMediaActivity uses this method, which takes only the message repository. The
    // shared-media fragments use sharedFilesPresenter() instead.
    return ReaderRepositoryFactory.provideReaderRepository(presenterModule, messageRepositoryProvider.get());
  }

  private me.galmevan.app.mvp.TaskPresenter addTaskAssigneePresenter() {
    // Also used by the TasksListActivity and TaskDescriptionActivity overrides at the end of the
    // class, so three screens build this presenter type independently.
    return ProvidesStoreFactory.provideStore(presenterModule, taskRepositoryProvider.get(),
        teamMemberRepositoryProvider.get(), userDaoProvider.get());
  }

  private me.galmevan.app.auth.signup.LoginFormPresenter signupPresenter() {
    return SyncRepositoryFactory2.provideSyncRepository(presenterModule, apiService(), userSessionManagerProvider.get(),
        appDatabaseProvider.get(), AppNameFactory.proxyProvideAppName(applicationModule),
        DeviceModelFactory.provideDeviceModel(applicationModule),
        AppVersionFactory.provideAppVersion(applicationModule, contextProvider.get()), deviceId());
  }

  private ApiService apiService() {
    // Calls ApiServiceFactory.provideApiService directly with the current values of the fifteen
    // cached API providers, the session manager, the app name and Moshi. Nothing in this class
    // keeps the result, so each call runs the factory method again. The argument list mirrors
    // apiServiceProvider's wiring, except that the app name is read from the module each time.
    return ApiServiceFactory.provideApiService(networkModule, authApiProvider.get(), teamApiProvider.get(),
        userApiProvider.get(), attachmentApiProvider.get(), locationApiProvider.get(), boardApiProvider.get(),
        botApiProvider.get(), translationApiProvider.get(), projectApiProvider.get(), miscApiProvider.get(),
        chatApiProvider.get(), taskApiProvider.get(), voipApiProvider.get(), fileApiProvider.get(),
        castApiProvider.get(), userSessionManagerProvider.get(), AppNameFactory.proxyProvideAppName(applicationModule),
        jsonProvider.get());
  }

  private me.galmevan.app.files.StoragePresenter storageFilesPresenter() {
    // The only reader of storageRepositoryProvider. StorageFilesListActivity and
    // StorageFilePreviewActivity each receive a separate presenter built here.
    return SettingsRepositoryFactory.provideSettingsRepository(presenterModule, storageRepositoryProvider.get(),
        configProvider.get(), mediaStorageProvider.get());
  }

  private AppRepository botRepository() {
    // Builds an AppRepository on every call through ProvideDatabaseFactory.provideAppRepository
    // with a fresh apiService(). homePresenter(), appsListPresenter() and
    // appsConversationPresenter() each call it once.
    return ProvideDatabaseFactory.provideAppRepository(databaseModule, contextProvider.get(), apiService(),
        userSessionManagerProvider.get());
  }

  private me.galmevan.app.mvp.TaskDetailPresenter taskDetailPresenter() {
    return ProvidesPrefsRepositoryFactory.provideSettingsRepository(presenterModule, boardRepositoryProvider.get(),
        taskRepositoryProvider.get(), userDaoProvider.get());
  }

  private me.galmevan.app.conversation.chat.MessagesPresenter appsConversationPresenter() {
    // Calls both botRepository() and receiptRepository(), and each of them calls apiService(). One
    // AppsConversationActivity injection therefore runs the ApiService factory twice before the
    // job manager is bound.
    return ProvideDownloadManagerFactory.provideMessagesPresenter(presenterModule, conversationRepositoryProvider.get(),
        userDaoProvider.get(), botRepository(), messageRepositoryProvider.get(), settingRepositoryProvider.get(),
        receiptRepository(), taskRepositoryProvider.get(), userSessionManagerProvider.get(), configProvider.get(),
        notificationHelperProvider.get(), mediaStorageProvider.get(), chatSocketManagerProvider.get(),
        fileCacheProvider.get(), networkInterceptorProvider.get(), contextInterceptorProvider.get(),
        downloadManagerProvider.get(), mediaUrlProvider.get());
  }

  private me.galmevan.app.mvp.TaskListPresenter taskListPresenter() {
    return ProvideSyncRepositoryFactory.provideTaskListPresenter(presenterModule, taskRepositoryProvider.get(),
        boardRepositoryProvider.get(), userSessionManagerProvider.get());
  }

  private me.galmevan.app.board.list.BoardListPresenter appsListPresenter() {
    return ProvideLocalStoreFactory.provideBoardListPresenter(presenterModule, botRepository());
  }

  private me.galmevan.app.screen.auth.LoginPresenter teamIdCheckPresenter() {
    // Calls apiService() once per injection; the PreferenceStore and session manager are the
    // cached instances.
    return ProvideSessionFactory.provideLoginPresenter(presenterModule, apiService(), userSessionManagerProvider.get(),
        appDatabaseProvider.get());
  }

  private me.galmevan.app.chat.detail.BoardPresenter boardChatDetailPresenter() {
    return ProvideSearchFactory.provideBoardPresenter(presenterModule, settingRepositoryProvider.get(),
        conversationRepositoryProvider.get(), boardRepositoryProvider.get());
  }

  private me.galmevan.app.screen.team.TeamPresenter teamMemberListPresenter() {
    return ProvideAccountFactory.provideTeamPresenter(presenterModule, teamMemberRepositoryProvider.get(),
        userSessionManagerProvider.get());
  }

  private me.galmevan.app.boardchat.BoardPresenter boardConversationPresenter() {
    // Sixteen dependencies with no socket manager before mediaStorageProvider. Its single
    // apiService() call comes through receiptRepository().
    return ProvidePresenterFactory.provideBoardPresenter(presenterModule, conversationRepositoryProvider.get(),
        messageRepositoryProvider.get(), settingRepositoryProvider.get(), receiptRepository(),
        taskRepositoryProvider.get(), boardRepositoryProvider.get(), userSessionManagerProvider.get(),
        configProvider.get(), notificationHelperProvider.get(), mediaStorageProvider.get(),
        chatSocketManagerProvider.get(), fileCacheProvider.get(), networkInterceptorProvider.get(),
        contextInterceptorProvider.get(), downloadManagerProvider.get(), mediaUrlProvider.get());
  }

  private me.galmevan.app.conversations.ThreadsPresenter messageForwardPresenter() {
    // MessageForwardActivity and SendToChatActivity both attach a presenter from this method, each
    // getting its own instance.
    return ProvideSyncFactory.provideSync(presenterModule, teamMemberRepositoryProvider.get(),
        castRepositoryProvider.get(), conversationRepositoryProvider.get(), userSessionManagerProvider.get());
  }

  private me.galmevan.app.board.list.BoardSearchPresenter boardListPresenter() {
    return ProvideStoreFactory.provideBoardSearchPresenter(presenterModule, boardRepositoryProvider.get(),
        userSessionManagerProvider.get());
  }

  private me.galmevan.app.c.board.AccountPresenter userProfilePresenter() {
    return ProvideUserFactory.provideAccountPresenter(presenterModule, userSessionManagerProvider.get(),
        conversationRepositoryProvider.get(), userDaoProvider.get(), teamMemberRepositoryProvider.get());
  }

  private me.galmevan.app.screen.board.admin.BoardMemberPresenter boardMembersPresenter() {
    // BoardMembersActivity and AssignAdminActivity both call this, and each injection builds its
    // own presenter.
    return ProvideLoaderFactory.provideBoardMemberPresenter(presenterModule, boardRepositoryProvider.get(),
        userDaoProvider.get());
  }

  private me.galmevan.app.auth.verification.VerificationPresenter verifyCodePresenter() {
    return ProvideDownloadsFactory.provideVerificationPresenter(presenterModule, apiService(), appDatabaseProvider.get(),
        userSessionManagerProvider.get(), AppNameFactory.proxyProvideAppName(applicationModule),
        ApiKeyFactory.provideApiKey(applicationModule),
        DeviceModelFactory.provideDeviceModel(applicationModule), deviceId());
  }

  private me.galmevan.app.board.join.BoardSettingsPresenter boardProfilePresenter() {
    return ProvideBookmarkFactory.provideBoardSettingsPresenter(presenterModule, conversationRepositoryProvider.get(),
        boardRepositoryProvider.get());
  }

  private me.galmevan.app.call.presenter.ConferencePresenter callPresenter() {
    // The debug flag is unboxed here, so a null from the cached DebugFlagFactory value would throw
    // NullPointerException at injection time.
    return ProvidePresenterFactory2.providePresenter(presenterModule, callSignalingProvider.get(), callManagerProvider.get(),
        userDaoProvider.get(), userSessionManagerProvider.get(), debugFlagProvider.get().booleanValue());
  }

  private me.galmevan.app.contacts.ContactsPresenter cameraPresenter() {
    // PhotoCameraFragment and VideoCameraFragment both bind a presenter from this method; it needs
    // only the cached MediaStorage.
    return CallProvider.provideContactsPresenter(presenterModule, mediaStorageProvider.get());
  }

  private app.cast.detail.CastChatDetailContract castChatDetailPresenter() {
    return ProvideStorageFactory.provideStorage(presenterModule, settingRepositoryProvider.get(),
        conversationRepositoryProvider.get(), castRepositoryProvider.get());
  }

  private me.galmevan.app.castchat.ChatPresenter castConversationPresenter() {
    // Sixteen dependencies, in the same order as boardConversationPresenter() except that the cast
    // repository stands where the board repository does.
    return ChatRepositoryProvider.provideChatPresenter(presenterModule, conversationRepositoryProvider.get(),
        messageRepositoryProvider.get(), settingRepositoryProvider.get(), receiptRepository(),
        taskRepositoryProvider.get(), castRepositoryProvider.get(), userSessionManagerProvider.get(),
        configProvider.get(), notificationHelperProvider.get(), mediaStorageProvider.get(),
        chatSocketManagerProvider.get(), fileCacheProvider.get(), networkInterceptorProvider.get(),
        contextInterceptorProvider.get(), downloadManagerProvider.get(), mediaUrlProvider.get());
  }

  private me.galmevan.app.cast.list.CastListPresenter castListPresenter() {
    return ContactRepositoryProvider.provideCastListPresenter(presenterModule, castRepositoryProvider.get(),
        userSessionManagerProvider.get());
  }

  private me.galmevan.app.cast.subscriber.CastSubscribersPresenter castMembersPresenter() {
    return SearchRepositoryProvider.provideCastSubscribersPresenter(presenterModule, castRepositoryProvider.get(),
        userDaoProvider.get(), teamMemberRepositoryProvider.get());
  }

  private me.galmevan.app.cast.thread.CastEditPresenter castProfilePresenter() {
    return ProfileRepositoryProvider.provideCastEditPresenter(presenterModule, conversationRepositoryProvider.get(),
        castRepositoryProvider.get());
  }

  private me.galmevan.app.profile.PasswordPresenter changeCodePresenter() {
    // Calls apiService() once per injection, together with the cached session manager and user
    // DAO.
    return ShareRepositoryProvider.providePasswordPresenter(presenterModule, apiService(), userSessionManagerProvider.get(),
        userDaoProvider.get());
  }

  private me.galmevan.app.threads.contacts.picker.ContactPickerPresenter contactDetailPresenter() {
    return UserRepositoryProvider.provideContactPickerPresenter(presenterModule, teamMemberRepositoryProvider.get());
  }

  private me.galmevan.app.contacts.ContactsLoaderPresenter contactListPresenter() {
    // ContactListActivity and SendContactActivity both use this method, each getting its own
    // presenter over the same cached repository.
    return ArticleStoreFactory.provideArticleStore(presenterModule, teamMemberRepositoryProvider.get());
  }

  private me.galmevan.app.conversation.list.ThreadsPresenter chatListPresenter() {
    // Takes nine cached dependencies and calls no ApiService builder, so injecting
    // ChatListFragment builds no network objects beyond any first-time provider construction.
    return SyncRepositoryFactory.provideSyncRepository(presenterModule, conversationRepositoryProvider.get(),
        userDaoProvider.get(), teamMemberRepositoryProvider.get(), boardRepositoryProvider.get(),
        castRepositoryProvider.get(), messageRepositoryProvider.get(), mediaStorageProvider.get(),
        userSessionManagerProvider.get(), notificationHelperProvider.get());
  }

  private me.galmevan.app.chat.search.SearchPresenter chatSearchPresenter() {
    return BookmarkRepositoryFactory.provideBookmarkRepository(presenterModule, conversationRepositoryProvider.get(),
        messageRepositoryProvider.get(), chatSocketManagerProvider.get(), userSessionManagerProvider.get());
  }

  private me.galmevan.app.board.create.InvitePresenter createBoardPresenter() {
    // CreateBoardActivity and CreateDiskusiActivity both attach a presenter from this method.
    return LibraryRepositoryFactory.provideLibraryRepository(presenterModule, conversationRepositoryProvider.get(),
        boardRepositoryProvider.get(), userDaoProvider.get(), messageRepositoryProvider.get());
  }

  private me.galmevan.app.castchat.ChatComposePresenter createCastPresenter() {
    // CreateCastActivity and CreateSiaranActivity both attach a presenter from this method.
    return SearchStoreFactory.provideSearchStore(presenterModule, conversationRepositoryProvider.get(),
        castRepositoryProvider.get(), userDaoProvider.get(), messageRepositoryProvider.get());
  }

  private AppComponentImpl(ApplicationModule applicationModuleParam, ModuleComponent presenterModuleParam,
      DatabaseModule databaseModuleParam, NetworkModule networkModuleParam, CacheModule httpModuleParam,
      ApplicationContextModule contextModuleParam, ServiceModule serviceModuleParam,
      VoipModule voipModuleParam, JobModule jobModuleParam) {
    // The module fields are set before initialize() only for the private methods' later use;
    // initialize() itself reads its parameters, not these fields.
    this.applicationModule = applicationModuleParam;
    this.networkModule = networkModuleParam;
    this.presenterModule = presenterModuleParam;
    this.databaseModule = databaseModuleParam;
    // Runs in the constructor, so every Provider field is assigned before the instance is returned
    // from build() and before any inject call.
    initialize(applicationModuleParam, presenterModuleParam, databaseModuleParam, networkModuleParam,
        httpModuleParam, contextModuleParam, serviceModuleParam, voipModuleParam, jobModuleParam);
  }

  private void initialize(final ApplicationModule applicationModuleParam,
      final ModuleComponent presenterModuleParam, final DatabaseModule databaseModuleParam,
      final NetworkModule networkModuleParam, final CacheModule httpModuleParam,
      final ApplicationContextModule contextModuleParam, final ServiceModule serviceModuleParam,
      final VoipModule voipModuleParam, final JobModule jobModuleParam) {
    // Each DoubleCheck.provider wrapper caches the first value its factory returns and hands that
    // value out on later get() calls, locking so that concurrent first calls still yield one
    // instance.
    this.contextProvider = dagger.internal.DoubleCheck.provider(ContextProvider.create(contextModuleParam));
    // Needs contextProvider, so it comes second. userSessionManagerProvider on the next line needs
    // both of these.
    this.appDatabaseProvider = dagger.internal.DoubleCheck.provider(DatabaseProvider.create(databaseModuleParam, contextProvider));
    this.userSessionManagerProvider = dagger.internal.DoubleCheck.provider(ManagerFactory.create(contextProvider, appDatabaseProvider));
    // baseUrlProvider is stored straight from its factory without the dagger.internal.DoubleCheck.provider wrapper used on
    // most fields. So are retrofitProvider, downloadRetrofitProvider, appNameProvider,
    // apiServiceProvider, receiptRepositoryProvider, deviceIdProvider and the six job providers.
    this.baseUrlProvider = ClockFactory.create(applicationModuleParam);
    // Moshi has to exist before converterFactoryProvider, which is built from it on the next line.
    this.jsonProvider = dagger.internal.DoubleCheck.provider(GsonFactory.create(networkModuleParam));
    this.converterFactoryProvider = dagger.internal.DoubleCheck.provider(ConverterFactoryFactory.create(networkModuleParam, jsonProvider));
    this.callAdapterFactoryProvider = dagger.internal.DoubleCheck.provider(CallAdapterFactoryFactory.create(networkModuleParam));
    // From here through retryInterceptorProvider the code assembles ApiClientFactory's inputs.
    // cacheDirProvider must precede fileCacheProvider, which is built from it.
    this.cacheInterceptorProvider = dagger.internal.DoubleCheck.provider(OkHttpClientFactory.create(networkModuleParam));
    this.debugFlagProvider = dagger.internal.DoubleCheck.provider(DebugFlagFactory.create(applicationModuleParam));
    this.cacheDirProvider = dagger.internal.DoubleCheck.provider(CacheDirProvider.create(applicationModuleParam, contextProvider));
    this.fileCacheProvider = dagger.internal.DoubleCheck.provider(FileCacheFactory.create(httpModuleParam, cacheDirProvider));
    this.networkInterceptorProvider = dagger.internal.DoubleCheck.provider(InterceptorFactory.create(networkModuleParam));
    this.contextInterceptorProvider = dagger.internal.DoubleCheck.provider(ContextInterceptorFactory.create(networkModuleParam, contextProvider));
    this.retryInterceptorProvider = dagger.internal.DoubleCheck.provider(CacheDirFactory.create(httpModuleParam));
    // All six inputs must be assigned above this line. networkInterceptorProvider,
    // contextInterceptorProvider and retryInterceptorProvider share the type Provider<okhttp3.Interceptor>, so
    // swapping two of them in this list still compiles. Their positions have to follow the
    // parameter order of ApiClientFactory.create.
    this.httpClientProvider = dagger.internal.DoubleCheck.provider(ApiClientFactory.create(networkModuleParam, cacheInterceptorProvider,
        debugFlagProvider, fileCacheProvider, networkInterceptorProvider, contextInterceptorProvider,
        retryInterceptorProvider));
    // baseUrlProvider, converterFactoryProvider, callAdapterFactoryProvider and httpClientProvider
    // all have to be assigned above this line, since RetrofitFactory.create receives the fields as
    // they stand.
    this.retrofitProvider = RetrofitFactory.create(networkModuleParam, baseUrlProvider, converterFactoryProvider,
        callAdapterFactoryProvider, httpClientProvider);
    // Every API provider must be assigned before apiServiceProvider, which lists all fifteen. Each
    // API has its own type, so a misplaced one fails to compile rather than swapping.
    this.authApiProvider = dagger.internal.DoubleCheck.provider(AuthApiFactory.create(networkModuleParam, retrofitProvider));
    this.teamApiProvider = dagger.internal.DoubleCheck.provider(TeamApiFactory.create(networkModuleParam, retrofitProvider));
    this.userApiProvider = dagger.internal.DoubleCheck.provider(UserApiFactory.create(networkModuleParam, retrofitProvider));
    // Takes the same base URL, converter and call adapter as retrofitProvider but no
    // httpClientProvider.
    this.downloadRetrofitProvider = DownloadRetrofitFactory.create(networkModuleParam, baseUrlProvider,
        converterFactoryProvider, callAdapterFactoryProvider);
    this.attachmentApiProvider = dagger.internal.DoubleCheck.provider(AttachmentApiFactory.create(networkModuleParam, downloadRetrofitProvider));
    this.locationApiProvider = dagger.internal.DoubleCheck.provider(LocationApiFactory.create(networkModuleParam, retrofitProvider));
    this.boardApiProvider = dagger.internal.DoubleCheck.provider(BoardApiFactory.create(networkModuleParam, retrofitProvider));
    this.botApiProvider = dagger.internal.DoubleCheck.provider(BotApiFactory.create(networkModuleParam, retrofitProvider));
    this.translationApiProvider = dagger.internal.DoubleCheck.provider(TranslationApiFactory.create(networkModuleParam, retrofitProvider));
    this.projectApiProvider = dagger.internal.DoubleCheck.provider(ProjectApiFactory.create(networkModuleParam, retrofitProvider));
    this.miscApiProvider = dagger.internal.DoubleCheck.provider(MiscApiFactory.create(networkModuleParam, retrofitProvider));
    this.chatApiProvider = dagger.internal.DoubleCheck.provider(ChatApiFactory.create(networkModuleParam, retrofitProvider));
    this.taskApiProvider = dagger.internal.DoubleCheck.provider(TaskApiFactory.create(networkModuleParam, retrofitProvider));
    this.voipApiProvider = dagger.internal.DoubleCheck.provider(VoipApiFactory.create(networkModuleParam, retrofitProvider));
    this.fileApiProvider = dagger.internal.DoubleCheck.provider(FileApiFactory.create(networkModuleParam, retrofitProvider));
    this.castApiProvider = dagger.internal.DoubleCheck.provider(CastApiFactory.create(networkModuleParam, retrofitProvider));
    // Only apiServiceProvider below reads this field; the private methods call
    // AppNameFactory.proxyProvideAppName directly.
    this.appNameProvider = AppNameFactory.create(applicationModuleParam);
    this.apiServiceProvider = ApiServiceFactory.create(networkModuleParam, authApiProvider, teamApiProvider,
        userApiProvider, attachmentApiProvider, locationApiProvider, boardApiProvider, botApiProvider,
        translationApiProvider, projectApiProvider, miscApiProvider, chatApiProvider, taskApiProvider,
        voipApiProvider, fileApiProvider, castApiProvider, userSessionManagerProvider, appNameProvider,
        jsonProvider);
    // The repositories need apiServiceProvider, so they follow it. Each of these takes context,
    // api and session in that order.
    this.conversationRepositoryProvider = dagger.internal.DoubleCheck.provider(ProvideCursorStoreFactory.create(databaseModuleParam,
        contextProvider, apiServiceProvider, userSessionManagerProvider));
    this.settingRepositoryProvider = dagger.internal.DoubleCheck.provider(MessageStoreProvider.create(databaseModuleParam,
        contextProvider, apiServiceProvider, userSessionManagerProvider));
    this.boardRepositoryProvider = dagger.internal.DoubleCheck.provider(ProvideGroupStoreFactory.create(databaseModuleParam,
        contextProvider, apiServiceProvider, userSessionManagerProvider));
    this.taskRepositoryProvider = dagger.internal.DoubleCheck.provider(DraftStoreProvider.create(databaseModuleParam,
        contextProvider, apiServiceProvider, userSessionManagerProvider));
    // Built from four repositories that are all assigned just above; messageRepositoryProvider
    // later depends on this field.
    this.notificationHelperProvider = dagger.internal.DoubleCheck.provider(ServiceProviderFactory.create(serviceModuleParam,
        contextProvider, conversationRepositoryProvider, settingRepositoryProvider, userSessionManagerProvider,
        boardRepositoryProvider, taskRepositoryProvider));
    this.storageDirProvider = dagger.internal.DoubleCheck.provider(ApplicationStorageDirFactory.create(applicationModuleParam, contextProvider));
    // The four directory factories all take storageDirProvider and each yields a Provider<String>,
    // so they must follow it and can be mixed up without a compile error.
    this.imageDirProvider = dagger.internal.DoubleCheck.provider(ApplicationStringFactoryC.create(applicationModuleParam, storageDirProvider));
    this.videoDirProvider = dagger.internal.DoubleCheck.provider(ApplicationStringFactoryD.create(applicationModuleParam, storageDirProvider));
    this.audioDirProvider = dagger.internal.DoubleCheck.provider(ServerUrlFactory.create(applicationModuleParam, storageDirProvider));
    this.documentDirProvider = dagger.internal.DoubleCheck.provider(ApplicationStringFactoryB.create(applicationModuleParam, storageDirProvider));
    // The four directory providers are passed in the order image, audio, document, video, which
    // differs from their assignment order. Since all are Provider<String>, only
    // MediaStorageFactory.create's parameter order shows which is which.
    this.mediaStorageProvider = dagger.internal.DoubleCheck.provider(MediaStorageFactory.create(contextProvider, imageDirProvider,
        audioDirProvider, documentDirProvider, videoDirProvider, apiServiceProvider));
    this.downloadManagerProvider = dagger.internal.DoubleCheck.provider(DownloadManagerFactory.create(applicationModuleParam));
    this.resourcesProvider = dagger.internal.DoubleCheck.provider(ResourcesProvider.create(contextModuleParam));
    // Needs the notification helper, media storage, download queue and resources, which is why
    // those four are assigned before it.
    this.messageRepositoryProvider = dagger.internal.DoubleCheck.provider(DatabaseProviderFactory.create(databaseModuleParam,
        contextProvider, apiServiceProvider, notificationHelperProvider, userSessionManagerProvider,
        mediaStorageProvider, downloadManagerProvider, resourcesProvider));
    this.teamMemberRepositoryProvider = dagger.internal.DoubleCheck.provider(KeyStoreProvider.create(databaseModuleParam,
        contextProvider, apiServiceProvider, userSessionManagerProvider));
    this.castRepositoryProvider = dagger.internal.DoubleCheck.provider(ProvideRouteStoreFactory.create(databaseModuleParam,
        contextProvider, apiServiceProvider, userSessionManagerProvider));
    // Stored without the dagger.internal.DoubleCheck.provider wrapper. Only chatSocketManagerProvider below receives this
    // field; presenters call receiptRepository() instead. The argument order is context, session,
    // api, which differs from the other repositories (api before session); receiptRepository()
    // uses the same order.
    this.receiptRepositoryProvider = SyncStoreProvider.create(databaseModuleParam, contextProvider,
        userSessionManagerProvider, apiServiceProvider);
    // Assigned before chatSocketManagerProvider and callManagerProvider, which both take it.
    this.userDaoProvider = dagger.internal.DoubleCheck.provider(AppDatabaseFactory.create(databaseModuleParam, contextProvider,
        apiServiceProvider, userSessionManagerProvider));
    this.socketUrlProvider = dagger.internal.DoubleCheck.provider(SocketUrlFactory.create(applicationModuleParam));
    this.deviceIdProvider = DeviceIdFactory.create(applicationModuleParam, contextProvider);
    this.mediaUrlProvider = dagger.internal.DoubleCheck.provider(AppNameProvider.create(applicationModuleParam));
    // Seventeen providers. socketUrlProvider, deviceIdProvider and mediaUrlProvider are adjacent
    // Provider<String> arguments, so swapping any two still compiles; their order has to follow
    // ChatSocketManagerFactory.create. Every input, including the unwrapped receipt and device-id
    // providers, is assigned above.
    this.chatSocketManagerProvider = dagger.internal.DoubleCheck.provider(ChatSocketManagerFactory.create(contextProvider,
        userSessionManagerProvider, apiServiceProvider, appDatabaseProvider, notificationHelperProvider,
        conversationRepositoryProvider, messageRepositoryProvider, boardRepositoryProvider,
        teamMemberRepositoryProvider, castRepositoryProvider, receiptRepositoryProvider, userDaoProvider,
        debugFlagProvider, socketUrlProvider, deviceIdProvider, mediaUrlProvider, jsonProvider));
    // Reads httpClientProvider, so it must come after that field; the same cached OkHttpClient
    // serves both Retrofit and Config.
    this.configProvider = dagger.internal.DoubleCheck.provider(ConfigFactory.create(baseUrlProvider, userSessionManagerProvider,
        httpClientProvider));
    // Must precede callSignalingProvider and callManagerProvider, which both take it.
    this.voipClientProvider = dagger.internal.DoubleCheck.provider(VoipClientProviderFactory.create(voipModuleParam, contextProvider,
        debugFlagProvider));
    // Needs apiServiceProvider and voipClientProvider, so it follows both.
    this.callSignalingProvider = dagger.internal.DoubleCheck.provider(HttpClientProvider.create(voipModuleParam, contextProvider,
        userSessionManagerProvider, apiServiceProvider, voipClientProvider, debugFlagProvider));
    // The job providers read chatSocketManagerProvider, the repositories, the notification helper,
    // the session manager and media storage, all assigned above. None is cached, so each map
    // lookup reaches its factory again.
    this.wsConnectionJobProvider = JobConfigFactory.create(jobModuleParam, chatSocketManagerProvider);
    this.wsCloseConnectionJobProvider = JobSchedulerFactory.create(jobModuleParam, chatSocketManagerProvider);
    this.updateReadJobProvider = ExportJobFactory.create(jobModuleParam, messageRepositoryProvider,
        conversationRepositoryProvider, notificationHelperProvider);
    this.sendReadReceiptJobProvider = CleanupJobFactory.create(jobModuleParam, messageRepositoryProvider,
        chatSocketManagerProvider);
    this.updateStatusJobProvider = JobProvidesFactory.create(jobModuleParam, chatSocketManagerProvider,
        messageRepositoryProvider);
    this.multipleForwardJobProvider = SyncJobFactory.create(jobModuleParam, chatSocketManagerProvider,
        conversationRepositoryProvider, messageRepositoryProvider, userSessionManagerProvider, mediaStorageProvider);
    // Job providers keyed by job tag
    dagger.internal.MapProviderFactory.Builder mapBuilder = dagger.internal.MapProviderFactory.builder(6);
    // Six entries follow, the same count passed to dagger.internal.MapProviderFactory.builder just above. A new job needs its
    // provider assigned before this block and a tag string that no other entry uses.
    mapBuilder.put("ws_connection_job", wsConnectionJobProvider);
    mapBuilder.put("ws_close_connection_job", wsCloseConnectionJobProvider);
    mapBuilder.put("update_read_job", updateReadJobProvider);
    mapBuilder.put("send_read_receipt_job", sendReadReceiptJobProvider);
    mapBuilder.put("update_status_job", updateStatusJobProvider);
    mapBuilder.put("multiple_forward_job", multipleForwardJobProvider);
    // Once built, the map's contents are fixed. A job added after this line would not be reachable
    // through jobCreatorProvider.
    this.jobProvidersMapProvider = mapBuilder.build();
    // jobCreatorProvider comes from JobManagerFactory over the map, and jobManagerProvider on the
    // next line comes from JobCreatorFactory over jobCreatorProvider. The map must therefore exist
    // before the creator, and the creator before the manager.
    this.jobCreatorProvider = dagger.internal.DoubleCheck.provider(JobManagerFactory.create(jobModuleParam, jobProvidersMapProvider));
    this.jobManagerProvider = dagger.internal.DoubleCheck.provider(JobCreatorFactory.create(jobModuleParam, contextProvider, jobCreatorProvider));
    // Needs voipClientProvider, userDaoProvider and apiServiceProvider, all assigned above.
    this.callManagerProvider = dagger.internal.DoubleCheck.provider(ProvideCallManagerFactory.create(voipModuleParam, contextProvider,
        voipClientProvider, userDaoProvider, userSessionManagerProvider, apiServiceProvider));
    // Assigned last: only storageFilesPresenter() reads it, and that runs at injection time after
    // initialize() has finished.
    this.storageRepositoryProvider = dagger.internal.DoubleCheck.provider(AttachmentStoreProvider.create(databaseModuleParam,
        contextProvider, apiServiceProvider, userSessionManagerProvider));
  }

  @CanIgnoreReturnValue
  private RequestVerificationCodeActivity injectRequestVerificationCodeActivity(
      RequestVerificationCodeActivity instance) {
    PresenterBinder.attach(instance, requestVerificationCodePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private TeamIDCheckActivity injectTeamIDCheckActivity(TeamIDCheckActivity instance) {
    PresenterBinder.attach(instance, teamIdCheckPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private VerifyCodeActivity injectVerifyCodeActivity(VerifyCodeActivity instance) {
    PresenterBinder.attach(instance, verifyCodePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private SignupActivity injectSignupActivity(SignupActivity instance) {
    PresenterBinder.attach(instance, signupPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private MainActivity injectMainActivity(MainActivity instance) {
    PresenterBinder.attach(instance, mainPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private NewChatActivity injectNewChatActivity(NewChatActivity instance) {
    PresenterBinder.attach(instance, newChatPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private PersonalChatDetailActivity injectPersonalChatDetailActivity(
      PersonalChatDetailActivity instance) {
    PresenterBinder.attach(instance, personalChatDetailPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private AccountActivity injectAccountActivity(AccountActivity instance) {
    // No presenter: this screen receives only the cached session manager.
    AccountActivityMembersInjector.injectUtil(instance, userSessionManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private SendMediaPreviewActivity injectSendMediaPreviewActivity(SendMediaPreviewActivity instance) {
    PresenterBinder.attach(instance, sendMediaPreviewPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private LocationPickerActivity injectLocationPickerActivity(LocationPickerActivity instance) {
    PresenterBinder.attach(instance, locationPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private ContactListActivity injectContactListActivity(ContactListActivity instance) {
    PresenterBinder.attach(instance, contactListPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private ContactDetailActivity injectContactDetailActivity(ContactDetailActivity instance) {
    PresenterBinder.attach(instance, contactDetailPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private InitializingActivity injectInitializingActivity(InitializingActivity instance) {
    PresenterBinder.attach(instance, initializingPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private CreateBoardActivity injectCreateBoardActivity(CreateBoardActivity instance) {
    PresenterBinder.attach(instance, createBoardPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private MemberPickerActivity injectMemberPickerActivity(MemberPickerActivity instance) {
    PresenterBinder.attach(instance, memberPickerPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private BoardChatDetailActivity injectBoardChatDetailActivity(BoardChatDetailActivity instance) {
    PresenterBinder.attach(instance, boardChatDetailPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private BoardMembersActivity injectBoardMembersActivity(BoardMembersActivity instance) {
    PresenterBinder.attach(instance, boardMembersPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private AddBoardMemberActivity injectAddBoardMemberActivity(AddBoardMemberActivity instance) {
    PresenterBinder.attach(instance, addBoardMemberPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private AssignAdminActivity injectAssignAdminActivity(AssignAdminActivity instance) {
    // Uses the same presenter method as BoardMembersActivity, but this call builds a separate
    // instance.
    PresenterBinder.attach(instance, boardMembersPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private EditProfileActivity injectEditProfileActivity(EditProfileActivity instance) {
    // The presenter is attached first, then the cached session manager is set.
    PresenterBinder.attach(instance, editProfilePresenter());
    EditProfileActivityMembersInjector.injectUtil(instance, userSessionManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private LanguageAndTranslateSelectionActivity injectLanguageActivity(
      LanguageAndTranslateSelectionActivity instance) {
    PresenterBinder.attach(instance, languageSelectionPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private SharedMediaActivity injectSharedMediaActivity(SharedMediaActivity instance) {
    PresenterBinder.attach(instance, sharedMediaPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private SettingActivity injectSettingActivity(SettingActivity instance) {
    PresenterBinder.attach(instance, settingPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private MediaPreviewActivity injectMediaPreviewActivity(MediaPreviewActivity instance) {
    PresenterBinder.attach(instance, mediaPreviewPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private ReceiptDetailActivity injectReceiptDetailActivity(ReceiptDetailActivity instance) {
    PresenterBinder.attach(instance, receiptDetailPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private NotificationSettingActivity injectNotificationSettingActivity(
      NotificationSettingActivity instance) {
    PresenterBinder.attach(instance, notificationSettingPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private BoardConversationActivity injectBoardConversationActivity(
      BoardConversationActivity instance) {
    PresenterBinder.attach(instance, boardConversationPresenter());
    // After attaching the presenter, the conversation-style screens also receive the cached
    // JobManager through JobBinder. MessagePreviewActivity gets the same treatment further down.
    JobBinder.bindJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private PersonalConversationActivity injectPersonalConversationActivity(
      PersonalConversationActivity instance) {
    PresenterBinder.attach(instance, personalConversationPresenter());
    JobBinder.bindJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private TeamMemberListActivity injectTeamMemberListActivity(TeamMemberListActivity instance) {
    PresenterBinder.attach(instance, teamMemberListPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private BoardListActivity injectBoardListActivity(BoardListActivity instance) {
    PresenterBinder.attach(instance, boardListPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private EditTeamProfileActivity injectEditTeamProfileActivity(EditTeamProfileActivity instance) {
    PresenterBinder.attach(instance, editTeamProfilePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private InviteTeamMemberActivity injectInviteTeamMemberActivity(
      InviteTeamMemberActivity instance) {
    PresenterBinder.attach(instance, inviteTeamMemberPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private InvitedTeamMembersActivity injectInvitedTeamMembersActivity(
      InvitedTeamMembersActivity instance) {
    PresenterBinder.attach(instance, invitedTeamMembersPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private TeamDetailsActivity injectTeamDetailsActivity(TeamDetailsActivity instance) {
    // Like AccountActivity, it receives only the cached session manager and no presenter.
    TeamDetailsActivityMembersInjector.injectUtil(instance, userSessionManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private MessageForwardActivity injectMessageForwardActivity(MessageForwardActivity instance) {
    PresenterBinder.attach(instance, messageForwardPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private CreateUpdateTaskActivity injectCreateUpdateTaskActivity(
      CreateUpdateTaskActivity instance) {
    PresenterBinder.attach(instance, createUpdateTaskPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private AddTaskAssigneeActivity injectAddTaskAssigneeActivity(AddTaskAssigneeActivity instance) {
    PresenterBinder.attach(instance, addTaskAssigneePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private TaskDetailActivity injectTaskDetailActivity(TaskDetailActivity instance) {
    PresenterBinder.attach(instance, taskDetailPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private ManageMembersActivity injectManageMembersActivity(ManageMembersActivity instance) {
    PresenterBinder.attach(instance, manageMembersPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private CallActivity injectCallActivity(CallActivity instance) {
    PresenterBinder.attach(instance, callPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private IncomingCallActivity injectIncomingCallActivity(IncomingCallActivity instance) {
    PresenterBinder.attach(instance, incomingCallPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private StorageFilesListActivity injectStorageFilesListActivity(StorageFilesListActivity instance) {
    PresenterBinder.attach(instance, storageFilesPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private StorageFilePreviewActivity injectStorageFilePreviewActivity(
      StorageFilePreviewActivity instance) {
    // Shares storageFilesPresenter() with StorageFilesListActivity; each injection builds its own
    // presenter.
    PresenterBinder.attach(instance, storageFilesPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private SendToChatActivity injectSendToChatActivity(SendToChatActivity instance) {
    PresenterBinder.attach(instance, messageForwardPresenter());
    // This screen gets the JobManager through its own members injector rather than JobBinder.
    SendToChatActivityMembersInjector.injectJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private UserProfileActivity injectUserProfileActivity(UserProfileActivity instance) {
    PresenterBinder.attach(instance, userProfilePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private AboutActivity injectAboutActivity(AboutActivity instance) {
    AboutActivityMembersInjector.injectUtil(instance, userSessionManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private CreateCastActivity injectCreateCastActivity(CreateCastActivity instance) {
    PresenterBinder.attach(instance, createCastPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private CastConversationActivity injectCastConversationActivity(CastConversationActivity instance) {
    PresenterBinder.attach(instance, castConversationPresenter());
    JobBinder.bindJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private CastChatDetailActivity injectCastChatDetailActivity(CastChatDetailActivity instance) {
    PresenterBinder.attach(instance, castChatDetailPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private CastMembersActivity injectCastMembersActivity(CastMembersActivity instance) {
    PresenterBinder.attach(instance, castMembersPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private CastProfileActivity injectCastProfileActivity(CastProfileActivity instance) {
    PresenterBinder.attach(instance, castProfilePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private CastListActivity injectCastListActivity(CastListActivity instance) {
    PresenterBinder.attach(instance, castListPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private CreateDiskusiActivity injectCreateDiskusiActivity(CreateDiskusiActivity instance) {
    // Same presenter method as CreateBoardActivity.
    PresenterBinder.attach(instance, createBoardPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private CreateSiaranActivity injectCreateSiaranActivity(CreateSiaranActivity instance) {
    PresenterBinder.attach(instance, createCastPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private SiaranProfileActivity injectSiaranProfileActivity(SiaranProfileActivity instance) {
    // Same presenter method as CastProfileActivity.
    PresenterBinder.attach(instance, castProfilePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private DiskusiProfileActivity injectDiskusiProfileActivity(DiskusiProfileActivity instance) {
    PresenterBinder.attach(instance, boardProfilePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private FigurProfileActivity injectFigurProfileActivity(FigurProfileActivity instance) {
    // Same presenter method as UserProfileActivity.
    PresenterBinder.attach(instance, userProfilePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private ShareEntityLinkActivity injectShareEntityLinkActivity(ShareEntityLinkActivity instance) {
    PresenterBinder.attach(instance, shareEntityLinkPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private SendContactActivity injectSendContactActivity(SendContactActivity instance) {
    // Same presenter method as ContactListActivity.
    PresenterBinder.attach(instance, contactListPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private ChangeCodeActivity injectChangeCodeActivity(ChangeCodeActivity instance) {
    PresenterBinder.attach(instance, changeCodePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private AppsConversationActivity injectAppsConversationActivity(AppsConversationActivity instance) {
    PresenterBinder.attach(instance, appsConversationPresenter());
    JobBinder.bindJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private MessagePreviewActivity injectMessagePreviewActivity(MessagePreviewActivity instance) {
    PresenterBinder.attach(instance, messagePreviewPresenter());
    JobBinder.bindJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private CurrentLocationActivity injectCurrentLocationActivity(CurrentLocationActivity instance) {
    // Same presenter method as LocationPickerActivity; each injection calls apiService() once
    // through locationPresenter().
    PresenterBinder.attach(instance, locationPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private AppsListActivity injectAppsListActivity(AppsListActivity instance) {
    PresenterBinder.attach(instance, appsListPresenter());
    return instance;
  }

  @Override
  public void inject(RequestVerificationCodeActivity activity) {
    injectRequestVerificationCodeActivity(activity);
  }

  @CanIgnoreReturnValue
  private ChatListFragment injectChatListFragment(ChatListFragment instance) {
    // Fragments are bound through ModelBinder.bind, while activities use PresenterBinder.attach.
    ModelBinder.bind(instance, chatListPresenter());
    return instance;
  }

  @Override
  public void inject(TeamIDCheckActivity activity) {
    injectTeamIDCheckActivity(activity);
  }

  @CanIgnoreReturnValue
  private ChatSearchFragment injectChatSearchFragment(ChatSearchFragment instance) {
    ModelBinder.bind(instance, chatSearchPresenter());
    return instance;
  }

  @Override
  public void inject(VerifyCodeActivity activity) {
    injectVerifyCodeActivity(activity);
  }

  @CanIgnoreReturnValue
  private SharedMediaFragment injectSharedMediaFragment(SharedMediaFragment instance) {
    // SharedMediaFragment and SharedDocumentsFragment use the same presenter method, each getting
    // a separate instance.
    ModelBinder.bind(instance, sharedFilesPresenter());
    return instance;
  }

  @Override
  public void inject(SignupActivity activity) {
    injectSignupActivity(activity);
  }

  @CanIgnoreReturnValue
  private SharedDocumentsFragment injectSharedDocumentsFragment(SharedDocumentsFragment instance) {
    ModelBinder.bind(instance, sharedFilesPresenter());
    return instance;
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @CanIgnoreReturnValue
  private TaskListFragment injectTaskListFragment(TaskListFragment instance) {
    ModelBinder.bind(instance, taskListPresenter());
    return instance;
  }

  @Override
  public void inject(NewChatActivity activity) {
    injectNewChatActivity(activity);
  }

  @CanIgnoreReturnValue
  private HomeFragment injectHomeFragment(HomeFragment instance) {
    ModelBinder.bind(instance, homePresenter());
    return instance;
  }

  @Override
  public void inject(PersonalChatDetailActivity activity) {
    injectPersonalChatDetailActivity(activity);
  }

  @CanIgnoreReturnValue
  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    // Reuses the presenter method of SettingActivity, so this injection also runs apiService()
    // once.
    ModelBinder.bind(instance, settingPresenter());
    return instance;
  }

  @Override
  public void inject(AccountActivity activity) {
    injectAccountActivity(activity);
  }

  @CanIgnoreReturnValue
  private PhotoCameraFragment injectPhotoCameraFragment(PhotoCameraFragment instance) {
    // The photo and video camera fragments both bind a new presenter from cameraPresenter().
    ModelBinder.bind(instance, cameraPresenter());
    return instance;
  }

  @Override
  public void inject(SendMediaPreviewActivity activity) {
    injectSendMediaPreviewActivity(activity);
  }

  @CanIgnoreReturnValue
  private VideoCameraFragment injectVideoCameraFragment(VideoCameraFragment instance) {
    ModelBinder.bind(instance, cameraPresenter());
    return instance;
  }

  @Override
  public void inject(LocationPickerActivity activity) {
    injectLocationPickerActivity(activity);
  }

  @CanIgnoreReturnValue
  private MessagingServiceContainer injectMessagingServiceContainer(
      MessagingServiceContainer instance) {
    // Three fields are set in turn. The third receives a fresh apiService(), so each injection of
    // this container runs the ApiService factory once.
    TaskMembersInjector.injectUtil(instance, userSessionManagerProvider.get());
    TaskMembersInjector.injectRepo(instance, appDatabaseProvider.get());
    TaskMembersInjector.injectSettings(instance, apiService());
    return instance;
  }

  @Override
  public void inject(ContactListActivity activity) {
    injectContactListActivity(activity);
  }

  @Override
  public void inject(ContactDetailActivity activity) {
    injectContactDetailActivity(activity);
  }

  @Override
  public void inject(InitializingActivity activity) {
    injectInitializingActivity(activity);
  }

  @CanIgnoreReturnValue
  private SyncService injectSyncService(SyncService instance) {
    // Receives only the cached message repository.
    SyncServiceMembersInjector.injectDatabase(instance, messageRepositoryProvider.get());
    return instance;
  }

  @Override
  public void inject(CreateBoardActivity activity) {
    injectCreateBoardActivity(activity);
  }

  @CanIgnoreReturnValue
  private NotificationHandler injectNotificationHandler(NotificationHandler instance) {
    // The notification helper and socket manager set here are the same cached instances the
    // presenters use.
    NotifierMembersInjector.injectPrefs(instance, notificationHelperProvider.get());
    NotifierMembersInjector.injectService(instance, chatSocketManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(MemberPickerActivity activity) {
    injectMemberPickerActivity(activity);
  }

  @Override
  public void inject(BoardChatDetailActivity activity) {
    injectBoardChatDetailActivity(activity);
  }

  @CanIgnoreReturnValue
  private MelbevexHandler injectMelbevexHandler(MelbevexHandler instance) {
    // Receives the cached ChatSession and CallSignaling.
    CallMembersInjector.injectCallManager(instance, callManagerProvider.get());
    CallMembersInjector.injectCallSession(instance, callSignalingProvider.get());
    return instance;
  }

  @Override
  public void inject(BoardMembersActivity activity) {
    injectBoardMembersActivity(activity);
  }

  @Override
  public void inject(AddBoardMemberActivity activity) {
    injectAddBoardMemberActivity(activity);
  }

  /**
   * Receives the same pair as MelbevexHandler, plus the notification helper through injectPrefs.
   */
  @CanIgnoreReturnValue
  private CallDependencies injectCallDependencies(CallDependencies instance) {
    VoipMembersInjector.injectPrefs(instance, notificationHelperProvider.get());
    VoipMembersInjector.injectCallSession(instance, callSignalingProvider.get());
    VoipMembersInjector.injectVoxCallManager(instance, callManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(AssignAdminActivity activity) {
    injectAssignAdminActivity(activity);
  }

  @Override
  public void inject(EditProfileActivity activity) {
    injectEditProfileActivity(activity);
  }

  @Override
  public void inject(LanguageAndTranslateSelectionActivity activity) {
    injectLanguageActivity(activity);
  }

  @CanIgnoreReturnValue
  private JobInjectTarget injectJobInjectTarget(JobInjectTarget instance) {
    // Receives the cached JobManager and nothing else.
    JobInjectTarget_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(SharedMediaActivity activity) {
    injectSharedMediaActivity(activity);
  }

  @CanIgnoreReturnValue
  private TeamDependencies injectTeamDependencies(TeamDependencies instance) {
    // Gets the cached socket manager and message repository.
    PresenterInjector.injectLoader(instance, chatSocketManagerProvider.get());
    PresenterInjector.injectRepository(instance, messageRepositoryProvider.get());
    return instance;
  }

  @Override
  public void inject(SettingActivity activity) {
    injectSettingActivity(activity);
  }

  @Override
  public void inject(MediaPreviewActivity activity) {
    injectMediaPreviewActivity(activity);
  }

  @CanIgnoreReturnValue
  private WebSocketHolder injectWebSocketHolder(WebSocketHolder instance) {
    // Gets only the cached socket manager.
    ReceiverMembersInjector.injectNotifier(instance, chatSocketManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(ReceiptDetailActivity activity) {
    injectReceiptDetailActivity(activity);
  }

  @CanIgnoreReturnValue
  private DownloadService injectDownloadService(DownloadService instance) {
    // Receives the cached message repository, media storage and download queue, the same ones the
    // shared-files presenters use.
    DownloadServiceMembersInjector.injectDatabase(instance, messageRepositoryProvider.get());
    DownloadServiceMembersInjector.injectSettings(instance, mediaStorageProvider.get());
    DownloadServiceMembersInjector.injectDownloader(instance, downloadManagerProvider.get());
    return instance;
  }

  @Override
  public void inject(NotificationSettingActivity activity) {
    injectNotificationSettingActivity(activity);
  }

  @Override
  public void inject(BoardConversationActivity activity) {
    injectBoardConversationActivity(activity);
  }

  @Override
  public void inject(PersonalConversationActivity activity) {
    injectPersonalConversationActivity(activity);
  }

  @Override
  public void inject(TeamMemberListActivity activity) {
    injectTeamMemberListActivity(activity);
  }

  @Override
  public void inject(BoardListActivity activity) {
    injectBoardListActivity(activity);
  }

  @Override
  public void inject(EditTeamProfileActivity activity) {
    injectEditTeamProfileActivity(activity);
  }

  @Override
  public void inject(InviteTeamMemberActivity activity) {
    injectInviteTeamMemberActivity(activity);
  }

  @Override
  public void inject(InvitedTeamMembersActivity activity) {
    injectInvitedTeamMembersActivity(activity);
  }

  @Override
  public void inject(TeamDetailsActivity activity) {
    injectTeamDetailsActivity(activity);
  }

  @Override
  public void inject(MessageForwardActivity activity) {
    injectMessageForwardActivity(activity);
  }

  @Override
  public void inject(CreateUpdateTaskActivity activity) {
    injectCreateUpdateTaskActivity(activity);
  }

  @Override
  public void inject(AddTaskAssigneeActivity activity) {
    injectAddTaskAssigneeActivity(activity);
  }

  @Override
  public void inject(TaskDetailActivity activity) {
    injectTaskDetailActivity(activity);
  }

  @Override
  public void inject(ManageMembersActivity activity) {
    injectManageMembersActivity(activity);
  }

  @Override
  public void inject(CallActivity activity) {
    injectCallActivity(activity);
  }

  @Override
  public void inject(IncomingCallActivity activity) {
    injectIncomingCallActivity(activity);
  }

  @Override
  public void inject(StorageFilesListActivity activity) {
    injectStorageFilesListActivity(activity);
  }

  @Override
  public void inject(StorageFilePreviewActivity activity) {
    injectStorageFilePreviewActivity(activity);
  }

  @Override
  public void inject(SendToChatActivity activity) {
    injectSendToChatActivity(activity);
  }

  @Override
  public void inject(UserProfileActivity activity) {
    injectUserProfileActivity(activity);
  }

  @Override
  public void inject(AboutActivity activity) {
    injectAboutActivity(activity);
  }

  @Override
  public void inject(CreateCastActivity activity) {
    injectCreateCastActivity(activity);
  }

  @Override
  public void inject(CastConversationActivity activity) {
    injectCastConversationActivity(activity);
  }

  @Override
  public void inject(CastChatDetailActivity activity) {
    injectCastChatDetailActivity(activity);
  }

  @Override
  public void inject(CastMembersActivity activity) {
    injectCastMembersActivity(activity);
  }

  @Override
  public void inject(CastProfileActivity activity) {
    injectCastProfileActivity(activity);
  }

  @Override
  public void inject(CastListActivity activity) {
    injectCastListActivity(activity);
  }

  @Override
  public void inject(CreateDiskusiActivity activity) {
    injectCreateDiskusiActivity(activity);
  }

  @Override
  public void inject(CreateSiaranActivity activity) {
    injectCreateSiaranActivity(activity);
  }

  @Override
  public void inject(SiaranProfileActivity activity) {
    injectSiaranProfileActivity(activity);
  }

  @Override
  public void inject(DiskusiProfileActivity activity) {
    injectDiskusiProfileActivity(activity);
  }

  @Override
  public void inject(FigurProfileActivity activity) {
    injectFigurProfileActivity(activity);
  }

  @Override
  public void inject(ShareEntityLinkActivity activity) {
    injectShareEntityLinkActivity(activity);
  }

  @Override
  public void inject(SendContactActivity activity) {
    injectSendContactActivity(activity);
  }

  @Override
  public void inject(ChangeCodeActivity activity) {
    injectChangeCodeActivity(activity);
  }

  @Override
  public void inject(AppsConversationActivity activity) {
    injectAppsConversationActivity(activity);
  }

  @Override
  public void inject(MessagePreviewActivity activity) {
    injectMessagePreviewActivity(activity);
  }

  @Override
  public void inject(CurrentLocationActivity activity) {
    injectCurrentLocationActivity(activity);
  }

  @Override
  public void inject(AppsListActivity activity) {
    injectAppsListActivity(activity);
  }

  @Override
  public void inject(ChatListFragment fragment) {
    injectChatListFragment(fragment);
  }

  @Override
  public void inject(ChatSearchFragment fragment) {
    injectChatSearchFragment(fragment);
  }

  @Override
  public void inject(SharedMediaFragment fragment) {
    injectSharedMediaFragment(fragment);
  }

  @Override
  public void inject(SharedDocumentsFragment fragment) {
    injectSharedDocumentsFragment(fragment);
  }

  @Override
  public void inject(TaskListFragment fragment) {
    injectTaskListFragment(fragment);
  }

  @Override
  public void inject(HomeFragment fragment) {
    injectHomeFragment(fragment);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }

  @Override
  public void inject(PhotoCameraFragment fragment) {
    injectPhotoCameraFragment(fragment);
  }

  @Override
  public void inject(VideoCameraFragment fragment) {
    injectVideoCameraFragment(fragment);
  }

  @Override
  public void inject(MessagingServiceContainer container) {
    injectMessagingServiceContainer(container);
  }

  @Override
  public void inject(SyncService service) {
    injectSyncService(service);
  }

  @Override
  public void inject(NotificationHandler handler) {
    injectNotificationHandler(handler);
  }

  @Override
  public void inject(MelbevexHandler handler) {
    injectMelbevexHandler(handler);
  }

  @Override
  public void inject(CallDependencies dependencies) {
    injectCallDependencies(dependencies);
  }

  @Override
  public void inject(JobInjectTarget target) {
    injectJobInjectTarget(target);
  }

  @Override
  public void inject(TeamDependencies dependencies) {
    injectTeamDependencies(dependencies);
  }

  @Override
  public void inject(WebSocketHolder holder) {
    injectWebSocketHolder(holder);
  }

  @Override
  public void inject(DownloadService service) {
    injectDownloadService(service);
  }

  /**
   * Collects up to nine modules for build(). Each setter passes its argument to dagger.internal.Preconditions.checkNotNull before
   * storing it and returns the builder for chaining. Setting a module twice keeps the last one.
   */
  public static final class Builder {
    /**
     * Each field stays null until its setter runs or build() fills in a default; build() writes
     * those defaults back into these fields.
     */
    private ApplicationModule applicationModule;

    private ModuleComponent presenterModule;

    private DatabaseModule databaseModule;

    private NetworkModule networkModule;

    private CacheModule httpModule;

    private ApplicationContextModule contextModule;

    private ServiceModule serviceModule;

    private VoipModule voipModule;

    private JobModule jobModule;

    /**
     * dagger.internal.Preconditions.checkNotNull throws NullPointerException for a null argument,
     * so a null call leaves the field unchanged.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      dagger.internal.Preconditions.checkNotNull(applicationModule);
      this.applicationModule = applicationModule;
      return this;
    }

    /**
     * Private, so newBuilder() is the only way to get a Builder.
     */
    private Builder() {
    }

    /**
     * Named appProvidesModule, but it fills presenterModule, which the presenter methods pass to
     * their factories.
     */
    public Builder appProvidesModule(ModuleComponent module) {
      dagger.internal.Preconditions.checkNotNull(module);
      this.presenterModule = module;
      return this;
    }

    public Builder databaseModule(DatabaseModule module) {
      dagger.internal.Preconditions.checkNotNull(module);
      this.databaseModule = module;
      return this;
    }

    public Builder networkModule(NetworkModule module) {
      dagger.internal.Preconditions.checkNotNull(module);
      this.networkModule = module;
      return this;
    }

    public Builder cacheModule(CacheModule httpModule) {
      dagger.internal.Preconditions.checkNotNull(httpModule);
      this.httpModule = httpModule;
      return this;
    }

    public Builder applicationContextModule(ApplicationContextModule contextModule) {
      dagger.internal.Preconditions.checkNotNull(contextModule);
      this.contextModule = contextModule;
      return this;
    }

    public Builder serviceModule(ServiceModule module) {
      dagger.internal.Preconditions.checkNotNull(module);
      this.serviceModule = module;
      return this;
    }

    public Builder voipModule(VoipModule module) {
      dagger.internal.Preconditions.checkNotNull(module);
      this.voipModule = module;
      return this;
    }

    public Builder jobModule(JobModule module) {
      dagger.internal.Preconditions.checkNotNull(module);
      this.jobModule = module;
      return this;
    }

    /**
     * A module that was not set is created with its no-argument constructor.
     * ApplicationContextModule is the only exception: build() has no fallback for it, so it has to
     * be supplied through applicationContextModule() before build(). The field is passed together with its
     * class to dagger.internal.Preconditions.checkBuilderRequirement before the component is created, and contextProvider, which nearly every
     * other provider takes, is built from it.
     */
    public AppComponent build() {
      // Defaults are written into the builder's own fields. A second build() on the same builder
      // therefore sees them as set: if the first call created an ApplicationModule, the second
      // reuses that same ApplicationModule object.
      if (applicationModule == null) {
        this.applicationModule = new ApplicationModule();
      }
      if (presenterModule == null) {
        this.presenterModule = new ModuleComponent();
      }
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (httpModule == null) {
        this.httpModule = new CacheModule();
      }
      // Throws IllegalStateException when contextModule is null. The defaults assigned above are
      // already stored in the builder by then.
      dagger.internal.Preconditions.checkBuilderRequirement(contextModule, ApplicationContextModule.class);
      if (serviceModule == null) {
        this.serviceModule = new ServiceModule();
      }
      if (voipModule == null) {
        this.voipModule = new VoipModule();
      }
      if (jobModule == null) {
        this.jobModule = new JobModule();
      }
      // Each build() returns a new component whose initialize() creates fresh DoubleCheck
      // wrappers, so two components do not share cached instances such as the OkHttpClient.
      return new AppComponentImpl(applicationModule, presenterModule, databaseModule, networkModule, httpModule,
          contextModule, serviceModule, voipModule, jobModule);
    }
  }

  @Override
  public void inject(me.galmevan.app.ui.activity.TasksListActivity activity) {
    // Attaches directly without a private inject method, using the same presenter method as
    // AddTaskAssigneeActivity.
    PresenterBinder.attach(activity, addTaskAssigneePresenter());
  }

  @Override
  public void inject(me.galmevan.app.ui.activity.TaskDescriptionActivity activity) {
    // Same presenter method as TasksListActivity, with a new instance per injection.
    PresenterBinder.attach(activity, addTaskAssigneePresenter());
  }

  /**
   * The picked-media preview only shows the file and hands its path back: a plain presenter of
   * the screen base.
   */
  @Override
  public void inject(me.galmevan.app.ui.activity.PickedMediaPreviewActivity activity) {
    // No provider is read, so this injection creates no cached instance.
    PresenterBinder.attach(activity, new app.chat.BasePresenter<app.chat.ChatScreen>());
  }
}
