/*
 * Maps presenter and view interfaces to the concrete classes that implement them. Each method
 * builds the class with new, using the repositories, session, network, socket and download objects
 * passed in as parameters. The class has no fields, so no state is shared between methods and
 * every call returns a separate instance. Several method names are overloaded and are told apart
 * only by their parameter lists. Many implementation classes share a simple name with an imported
 * type, so fully qualified names decide which class is built.
 */
package me.galmevan.app.di.module;

import javax.inject.Named;
import app.chat.core.voip.CallSignaling;
import app.chat.core.voip.ChatSession;
import app.cast.detail.CastChatDetailContract;
import app.cast.detail.CastChatDetailPresenter;
import me.galmevan.app.c.board.UserPresenter;
import app.media.MediaStorage;
import app.network.di.ApiService;
import app.network.di.Config;
import app.message.processor.ChatSocketManager;
import me.galmevan.app.main.MainPresenter;
import me.galmevan.app.main.TeamView;
import me.galmevan.app.c.board.AccountPresenter;
import me.galmevan.app.c.board.BoardEditPresenter;
import me.galmevan.app.c.board.CastPresenter;
import me.galmevan.app.apps.AppsPresenter;
import me.galmevan.app.apps.TeamAppsPresenter;
import me.galmevan.app.boards.AroundMessagePresenter;
import me.galmevan.app.screen.auth.LoginPresenter;
import me.galmevan.app.screen.auth.TeamIdPresenter;
import me.galmevan.app.auth.signup.LoginFormPresenter;
import me.galmevan.app.screen.auth.signup.SignupPresenter;
import me.galmevan.app.auth.verification.VerificationPresenter;
import me.galmevan.app.auth.verification.VerifyCodePresenter;
import me.galmevan.app.boardchat.BoardChatPresenter;
import me.galmevan.app.screen.board.admin.AddMemberPresenter;
import me.galmevan.app.screen.board.admin.BoardInfoPresenter;
import me.galmevan.app.screen.board.admin.BoardMemberPresenter;
import me.galmevan.app.screen.board.admin.BoardMemberPresenter2;
import me.galmevan.app.board.create.CreateBoardPresenter;
import me.galmevan.app.board.create.InviteMemberPresenter;
import me.galmevan.app.board.create.InvitePresenter;
import me.galmevan.app.board.create.TeamMemberListPresenter;
import me.galmevan.app.board.join.BoardJoinPresenter;
import me.galmevan.app.board.join.BoardSettingsPresenter;
import me.galmevan.app.board.list.BoardListPresenter;
import me.galmevan.app.board.list.BoardListPresenter2;
import me.galmevan.app.board.list.BoardSearchPresenter;
import me.galmevan.app.board.cast.BoardCastPresenter;
import me.galmevan.app.board.cast.InfoPresenter;
import me.galmevan.app.call.presenter.CallPresenter;
import me.galmevan.app.call.presenter.ConferenceLoginPresenter;
import me.galmevan.app.call.presenter.ConferencePresenter;
import me.galmevan.app.call.presenter.IncomingCallPresenter;
import me.galmevan.app.castchat.CastCreatePresenter;
import me.galmevan.app.castchat.ChatComposePresenter;
import me.galmevan.app.castchat.ChatPresenter;
import me.galmevan.app.cast.list.CastListPresenter;
import me.galmevan.app.cast.list.CastListPresenter2;
import me.galmevan.app.cast.subscriber.CastSubscriberPresenter;
import me.galmevan.app.cast.subscriber.CastSubscribersPresenter;
import me.galmevan.app.cast.thread.CastEditPresenter;
import me.galmevan.app.cast.thread.CastThreadPresenter;
import me.galmevan.app.conversation.list.ConversationListPresenter;
import me.galmevan.app.conversation.list.ThreadsPresenter;
import me.galmevan.app.announcements.AnnouncementPresenter;
import me.galmevan.app.announcements.AnnouncementView;
import me.galmevan.app.contacts.ContactsLoaderPresenter;
import me.galmevan.app.contacts.ContactsPresenter;
import me.galmevan.app.contacts.ContactsPresenterImpl;
import me.galmevan.app.threads.contacts.picker.ContactPickerPresenter;
import me.galmevan.app.threads.contacts.picker.ContactPickerPresenterImpl;
import me.galmevan.app.chat.detail.BoardChatDetailPresenter;
import me.galmevan.app.chat.detail.BoardPresenter;
import me.galmevan.app.chat.detail.BoardThreadPresenter;
import me.galmevan.app.chat.detail.ConversationPresenter;
import me.galmevan.app.chat.media.DownloadPresenter;
import me.galmevan.app.chat.media.DownloadPresenterImpl;
import me.galmevan.app.chat.media.MediaPresenter;
import me.galmevan.app.chat.media.MediaView;
import me.galmevan.app.media.MediaUploadPresenter;
import me.galmevan.app.media.MessageLoadPresenter;
import me.galmevan.app.media.MessagePresenter;
import me.galmevan.app.media.ThreadPresenter;
import me.galmevan.app.conversation.chat.MessagesPresenter;
import me.galmevan.app.places.PlacesPresenter;
import me.galmevan.app.places.PlacesPresenter2;
import me.galmevan.app.chat.receipt.ReceiptPresenter;
import me.galmevan.app.chat.receipt.ReceiptPresenter2;
import me.galmevan.app.chat.search.MessageSearchPresenter;
import me.galmevan.app.chat.search.SearchPresenter;
import me.galmevan.app.chatsetting.AccountSettingsPresenter;
import me.galmevan.app.chatsetting.LanguageSelector;
import me.galmevan.app.chatsetting.LanguageSelectorPresenter;
import me.galmevan.app.chatsetting.NotificationSettingPresenter;
import me.galmevan.app.chatsetting.ProfilePresenter;
import me.galmevan.app.chatsetting.SettingsPresenter;
import me.galmevan.app.profile.PasswordPresenter;
import me.galmevan.app.profile.ProfileSyncPresenter;
import me.galmevan.app.files.FilePresenter;
import me.galmevan.app.files.StoragePresenter;
import me.galmevan.app.chat.SyncPresenter;
import me.galmevan.app.mvp.TaskDetailPresenter;
import me.galmevan.app.mvp.TaskListPresenter;
import me.galmevan.app.mvp.TaskListPresenter2;
import me.galmevan.app.mvp.TaskPresenter;
import me.galmevan.app.mvp.TaskPresenterImpl;
import me.galmevan.app.mvp.TaskSavePresenter;
import me.galmevan.app.mvp.TaskUploadPresenter;
import me.galmevan.app.screen.team.MembersPresenter;
import me.galmevan.app.screen.team.TeamMemberInvitePresenter;
import me.galmevan.app.screen.team.TeamMemberPresenter;
import me.galmevan.app.screen.team.TeamMemberPresenter2;
import me.galmevan.app.screen.team.TeamMemberView;
import me.galmevan.app.screen.team.TeamPresenter;
import me.galmevan.app.screen.message.TeamSettingsPresenter;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.database.repository.app.AppRepository;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.receipt.ReceiptRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.file.StorageRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;

/**
 * Declares no constructor and no fields, so instances hold no state and any one of them gives the
 * same results.
 */
public final class ModuleComponent {
  /**
   * One of three provideBoardPresenter overloads, told apart by parameter types; this one returns
   * the chat.detail BoardPresenter. Its first parameter, named repository, is the
   * SettingRepository, and all three arguments go to BoardChatDetailPresenter in declared order.
   */
  public BoardPresenter provideBoardPresenter(SettingRepository repository,
      ConversationRepository conversationRepository, BoardRepository boardRepository) {
    return new BoardChatDetailPresenter(repository, conversationRepository, boardRepository);
  }

  /**
   * Returns the screen.team TeamMemberView. A second provideTeamMemberView, further down, takes
   * only TeamMemberRepository and UserSessionManager and returns
   * me.galmevan.app.main.TeamMemberView, so the parameter list is what tells the two apart.
   */
  public TeamMemberView provideTeamMemberView(TeamMemberRepository repository,
      CastService castService, ConversationRepository conversationRepository,
      UserSessionManager session) {
    return new TeamMemberPresenter(repository, castService, conversationRepository, session);
  }

  /**
   * Returns the screen.team TeamPresenter, implemented by TeamMemberPresenter2. The other
   * provideTeamPresenter overload takes four parameters and returns the teammembers TeamPresenter.
   */
  public TeamPresenter provideTeamPresenter(TeamMemberRepository repository,
      UserSessionManager session) {
    return new TeamMemberPresenter2(repository, session);
  }

  public CastChatDetailContract provideCastChatDetailContract(SettingRepository repository,
      ConversationRepository conversationRepository, CastService castService) {
    // CastChatDetailPresenter receives the settings, conversation and cast sources in the order
    // they are declared here.
    return new CastChatDetailPresenter(repository, conversationRepository, castService);
  }

  /**
   * Built as the board.create TeamMemberListPresenter, not the teammembers class of the same
   * simple name that provideTeamPresenter builds.
   */
  public InviteMemberPresenter provideInviteMemberPresenter(
      TeamMemberRepository repository, UserSessionManager session) {
    return new TeamMemberListPresenter(repository, session);
  }

  public MembersPresenter provideMembersPresenter(TeamMemberRepository teamMemberRepository) {
    // Needs only the team member repository, so it has no session or conversation access of its
    // own.
    return new TeamMemberInvitePresenter(teamMemberRepository);
  }

  /**
   * This overload is chosen when a BoardChatPresenter is requested; its sixteen parameters differ
   * in types from the other two provideBoardPresenter overloads.
   */
  public BoardChatPresenter provideBoardPresenter(ConversationRepository repositoryS,
      MessageRepository messageRepository, SettingRepository settingRepository,
      ReceiptRepository receiptRepository, TaskRepository taskRepository,
      BoardRepository boardRepository, UserSessionManager session, Config config,
      NotificationHelper notificationHelper, MediaStorage mediaStorage,
      ChatSocketManager socketManager, okhttp3.Cache clientC,
      @Named("cacheInterceptor") okhttp3.Interceptor cacheInterceptor,
      @Named("offlineInterceptor") okhttp3.Interceptor offlineInterceptor,
      com.liulishuo.okdownload.DownloadSerialQueue downloadManager, String channel) {
    // BoardChatPresenterImpl takes boardRepository before taskRepository, the reverse of the
    // parameter list. The two interceptors share the type okhttp3.Interceptor and differ only by their @Named
    // qualifier. Swapping them, or moving the String channel, would still compile, so check every
    // argument position against the constructor.
    return new BoardChatPresenter(repositoryS, messageRepository, settingRepository,
        receiptRepository, boardRepository, taskRepository, session, config, notificationHelper,
        mediaStorage, socketManager, clientC, cacheInterceptor, offlineInterceptor, downloadManager,
        channel);
  }

  /**
   * The four String parameters share one type, so clientId, clientSecret, endpoint and voipKey are
   * told apart only by position, and they are passed on in exactly this order.
   */
  public LoginFormPresenter provideLoginFormPresenter(ApiService service,
      UserSessionManager manager, PreferenceStore preferenceStore, String clientId,
      String clientSecret, String endpoint, String voipKey) {
    // Written in full because the imported SignupPresenter is the screen.auth.signup class that
    // provideSignupPresenter returns; dropping the package would build the wrong class or fail to
    // compile.
    return new me.galmevan.app.auth.signup.SignupPresenter(service, manager, preferenceStore, clientId, clientSecret,
        endpoint, voipKey);
  }

  public ChatPresenter provideChatPresenter(ConversationRepository repositoryS,
      MessageRepository messageRepository, SettingRepository settingRepository,
      ReceiptRepository receiptRepository, TaskRepository taskRepository,
      CastService castService, UserSessionManager session, Config config,
      NotificationHelper notificationHelper, MediaStorage mediaStorage,
      ChatSocketManager socketManager, okhttp3.Cache clientC,
      @Named("cacheInterceptor") okhttp3.Interceptor cacheInterceptor,
      @Named("offlineInterceptor") okhttp3.Interceptor offlineInterceptor,
      com.liulishuo.okdownload.DownloadSerialQueue downloadManager, String channel) {
    // castchat.AnnouncementPresenter is named in full because the imported AnnouncementPresenter
    // is the announcements class built by provideAnnouncementView. castService is passed before
    // taskRepository here, the reverse of the parameter list, so each position must be checked
    // against the constructor.
    return new me.galmevan.app.castchat.AnnouncementPresenter(repositoryS, messageRepository, settingRepository,
        receiptRepository, castService, taskRepository, session, config, notificationHelper,
        mediaStorage, socketManager, clientC, cacheInterceptor, offlineInterceptor, downloadManager,
        channel);
  }

  public ContactsLoaderPresenter provideContactsLoaderPresenter(
      TeamMemberRepository repository) {
    // The imported ContactsPresenter is the contacts interface returned by
    // provideContactsPresenter, so this mvp.chat.contacts class needs its full name.
    return new me.galmevan.app.mvp.chat.contacts.ContactsPresenter(repository);
  }

  public AnnouncementView provideAnnouncementView(ConversationRepository repositoryS,
      UserDao userDao, TeamMemberRepository repository, MessageRepository messageRepository,
      SettingRepository settingRepository, ReceiptRepository receiptRepository,
      TaskRepository taskRepository, UserSessionManager session, Config config,
      NotificationHelper notificationHelper, MediaStorage mediaStorage,
      ChatSocketManager socketManager, okhttp3.Cache clientC,
      @Named("cacheInterceptor") okhttp3.Interceptor cacheInterceptor,
      @Named("offlineInterceptor") okhttp3.Interceptor offlineInterceptor,
      com.liulishuo.okdownload.DownloadSerialQueue downloadManager, String channel) {
    // messageRepository is passed second, ahead of userDao and repository, although it is declared
    // after them; repository here is a TeamMemberRepository.
    return new AnnouncementPresenter(repositoryS, messageRepository, userDao, repository,
        settingRepository, receiptRepository, taskRepository, session, config, notificationHelper,
        mediaStorage, socketManager, clientC, cacheInterceptor, offlineInterceptor, downloadManager,
        channel);
  }

  public MessagesPresenter provideMessagesPresenter(ConversationRepository repositoryS,
      UserDao userDao, AppRepository repository, MessageRepository messageRepository,
      SettingRepository settingRepository, ReceiptRepository receiptRepository,
      TaskRepository taskRepository, UserSessionManager session, Config config,
      NotificationHelper notificationHelper, MediaStorage mediaStorage,
      ChatSocketManager socketManager, okhttp3.Cache clientC,
      @Named("cacheInterceptor") okhttp3.Interceptor cacheInterceptor,
      @Named("offlineInterceptor") okhttp3.Interceptor offlineInterceptor,
      com.liulishuo.okdownload.DownloadSerialQueue downloadManager, String channel) {
    // Named in full because the imported ChatPresenter is the castchat interface returned by
    // provideChatPresenter. As in provideAnnouncementView, messageRepository moves ahead of
    // userDao, but here repository is an AppRepository rather than a TeamMemberRepository.
    return new me.galmevan.app.conversation.chat.ChatPresenter(repositoryS, messageRepository, userDao, repository,
        settingRepository, receiptRepository, taskRepository, session, config, notificationHelper,
        mediaStorage, socketManager, clientC, cacheInterceptor, offlineInterceptor, downloadManager,
        channel);
  }

  public InvitePresenter provideInvitePresenter(
      ConversationRepository conversationRepository, BoardRepository boardRepository,
      UserDao userDao, MessageRepository messageRepository) {
    // InvitePresenter is served by CreateBoardPresenter, which gets the conversation, board, user
    // and message sources in declared order.
    return new CreateBoardPresenter(conversationRepository, boardRepository, userDao,
        messageRepository);
  }

  public ChatComposePresenter provideChatComposePresenter(
      ConversationRepository repositoryS, CastService castService, UserDao userDao,
      MessageRepository messageRepository) {
    // ChatComposePresenter is served by CastCreatePresenter; arguments keep their declared order.
    return new CastCreatePresenter(repositoryS, castService, userDao, messageRepository);
  }

  public CastPresenter provideCastPresenter(ApiService service,
      UserSessionManager manager, ConversationRepository conversationRepository,
      BoardRepository repository, CastService castService, UserDao userDao) {
    // The parameter named repository is the BoardRepository, distinct from conversationRepository;
    // BoardEditPresenter receives all six in declared order.
    return new BoardEditPresenter(service, manager, conversationRepository, repository,
        castService, userDao);
  }

  public ThreadPresenter provideThreadPresenter(MediaStorage mediaStorage,
      BoardRepository boardRepository) {
    // ThreadPresenter is served by MediaUploadPresenter, which gets only media storage and the
    // board repository.
    return new MediaUploadPresenter(mediaStorage, boardRepository);
  }

  /**
   * Returns a SyncPresenter; ProvidesUseCaseFactory.provideUseCase calls this method, passing its
   * arguments in this parameter order.
   */
  public SyncPresenter provideUseCase(ConversationRepository repository,
      TeamMemberRepository teamMemberRepository, BoardRepository boardRepository,
      CastService castService, UserDao userDao, MessageRepository messageRepository,
      SettingRepository settingRepository, PreferenceStore preferenceStore, ApiService apiService,
      UserSessionManager session, NotificationHelper notificationHelper,
      ChatSocketManager socketManager) {
    // chat.ChatPresenter is written in full to avoid the imported castchat ChatPresenter.
    // apiService is passed before preferenceStore, the reverse of the parameter list, and this is
    // the only place that swap happens.
    return new me.galmevan.app.chat.ChatPresenter(repository, teamMemberRepository, boardRepository, castService,
        userDao, messageRepository, settingRepository, apiService, preferenceStore, session,
        notificationHelper, socketManager);
  }

  public BoardInfoPresenter provideBoardInfoPresenter(
      TeamMemberRepository teamMemberRepository, BoardRepository boardRepository) {
    // BoardInfoPresenter is served by AddMemberPresenter, with the team member repository first
    // and the board repository second.
    return new AddMemberPresenter(teamMemberRepository, boardRepository);
  }

  public LanguageSelector provideLanguageSelector(SettingRepository repository) {
    // The language choice reads and writes through the settings repository only.
    return new LanguageSelectorPresenter(repository);
  }

  public BoardMemberPresenter provideBoardMemberPresenter(BoardRepository repository,
      UserDao userDao) {
    // BoardMemberPresenter is implemented by BoardMemberPresenter2.
    return new BoardMemberPresenter2(repository, userDao);
  }

  public CastSubscribersPresenter provideCastSubscribersPresenter(
      CastService castService, UserDao userDao, TeamMemberRepository teamMemberRepository) {
    // CastSubscribersPresenter is served by CastSubscriberPresenter, which gets the cast, user and
    // team member sources in declared order.
    return new CastSubscriberPresenter(castService, userDao, teamMemberRepository);
  }

  public PlacesPresenter providePlacesPresenter(ApiService service) {
    // PlacesPresenter2 depends only on the API service.
    return new PlacesPresenter2(service);
  }

  public SignupPresenter provideSignupPresenter(ApiService service,
      UserSessionManager manager, PreferenceStore preferenceStore, String clientId,
      String clientSecret) {
    // The screen.auth.signup VerificationPresenter is named in full because the imported
    // VerificationPresenter is the auth.verification interface returned by
    // provideVerificationPresenter. Only clientId and clientSecret are passed, in that order.
    return new me.galmevan.app.screen.auth.signup.VerificationPresenter(service, manager, preferenceStore, clientId, clientSecret);
  }

  public LoginPresenter provideLoginPresenter(ApiService service, UserSessionManager sessionManager,
      PreferenceStore preferenceStore) {
    // LoginPresenter is implemented by TeamIdPresenter.
    return new TeamIdPresenter(service, sessionManager, preferenceStore);
  }

  /**
   * The return type is written in full because the imported MessagePresenter is the media
   * interface returned by provideMediaMessagePresenter. voipKey is declared first here but last in
   * provideLoginFormPresenter; each method passes its Strings on in its own declared order.
   */
  public me.galmevan.app.screen.message.MessagePresenter provideTeamSettingsContract(ApiService service,
      UserSessionManager manager, PreferenceStore preferenceStore, String voipKey, String clientId,
      String clientSecret, String endpoint) {
    return new TeamSettingsPresenter(service, manager, preferenceStore, voipKey, clientId,
        clientSecret, endpoint);
  }

  public BoardSearchPresenter provideBoardSearchPresenter(BoardRepository repository,
      UserSessionManager session) {
    // BoardSearchPresenter is implemented by BoardListPresenter2.
    return new BoardListPresenter2(repository, session);
  }

  public BoardListPresenter provideBoardListPresenter(AppRepository repository) {
    // Named in full because the imported TeamAppsPresenter is the apps class built by
    // provideAppsPresenter, which takes a session manager as well.
    return new me.galmevan.app.board.list.TeamAppsPresenter(repository);
  }

  public CastListPresenter provideCastListPresenter(CastService service, UserSessionManager session) {
    // CastListPresenter is implemented by CastListPresenter2.
    return new CastListPresenter2(service, session);
  }

  public InfoPresenter provideInfoPresenter(CastService service, BoardRepository repository) {
    // InfoPresenter is implemented by BoardCastPresenter, with the cast service first and the
    // board repository second.
    return new BoardCastPresenter(service, repository);
  }

  /**
   * main.TeamMemberView and main.TeamPresenter are both written in full because the imports with
   * those simple names are the screen.team types used by the earlier overloads.
   */
  public me.galmevan.app.main.TeamMemberView provideTeamMemberView(TeamMemberRepository teamMemberRepository,
      UserSessionManager sessionManager) {
    return new me.galmevan.app.main.TeamPresenter(teamMemberRepository, sessionManager);
  }

  public TeamView provideTeamView(ApiService service, PreferenceStore store,
      UserSessionManager session, CallSignaling callSignaling,
      com.evernote.android.job.JobManager jobManager) {
    // Besides the API and session objects, MainPresenter receives the call signaling object and
    // the job manager.
    return new MainPresenter(service, store, session, callSignaling, jobManager);
  }

  /**
   * Returns the media MessagePresenter. channelId is the only String parameter, so it cannot be
   * confused by position with another String here.
   */
  public MessagePresenter provideMediaMessagePresenter(
      MessageRepository messageRepository, UserSessionManager session, MediaStorage mediaStorage,
      String channelId) {
    return new MessageLoadPresenter(messageRepository, session, mediaStorage, channelId);
  }

  public me.galmevan.app.teammembers.TeamPresenter provideTeamPresenter(
      ConversationRepository repositoryS, TeamMemberRepository repository, UserDao userDao,
      UserSessionManager session) {
    // The teammembers TeamMemberListPresenter is written in full because the imported
    // TeamMemberListPresenter is the board.create class used by provideInviteMemberPresenter.
    return new me.galmevan.app.teammembers.TeamMemberListPresenter(repositoryS, repository, userDao, session);
  }

  public BoardThreadPresenter provideBoardThreadPresenter(
      SettingRepository settingRepository, MessageRepository messageRepository, UserDao userDao,
      ConversationRepository conversationRepository) {
    // BoardThreadPresenter is implemented by ConversationPresenter, with settings first and
    // conversations last, in declared order.
    return new ConversationPresenter(settingRepository, messageRepository, userDao,
        conversationRepository);
  }

  public ProfilePresenter provideProfilePresenter(UserSessionManager session,
      PreferenceStore preferenceStore, ApiService apiService, SettingRepository settingRepository,
      UserDao userDao) {
    // ProfilePresenter is implemented by AccountSettingsPresenter, with the session first and the
    // user DAO last.
    return new AccountSettingsPresenter(session, preferenceStore, apiService, settingRepository,
        userDao);
  }

  public DownloadPresenter provideDownloadPresenter(MessageRepository repository) {
    // DownloadPresenterImpl gets only the message repository.
    return new DownloadPresenterImpl(repository);
  }

  /**
   * Three String parameters of one type: clientId, clientSecret and c2dmSenderId, plus voipKey.
   * They reach VerifyCodePresenter in declared order, so position alone tells them apart.
   */
  public VerificationPresenter provideVerificationPresenter(
      ApiService service, PreferenceStore preferenceStore, UserSessionManager session,
      String clientId, String clientSecret, String c2dmSenderId, String voipKey) {
    return new VerifyCodePresenter(service, preferenceStore, session, clientId, clientSecret,
        c2dmSenderId, voipKey);
  }

  public ThreadsPresenter provideThreadsPresenter(
      ConversationRepository repositoryS, UserDao userDao, TeamMemberRepository repository,
      BoardRepository boardRepository, CastService castService, MessageRepository messageRepository,
      MediaStorage mediaStorage, UserSessionManager session, NotificationHelper notificationHelper) {
    // ThreadsPresenter is served by ConversationListPresenter; the nine arguments keep their
    // declared order, and repository here is the TeamMemberRepository.
    return new ConversationListPresenter(repositoryS, userDao, repository, boardRepository,
        castService, messageRepository, mediaStorage, session, notificationHelper);
  }

  public SearchPresenter provideSearchPresenter(ConversationRepository conversationRepository,
      MessageRepository messageRepository, ChatSocketManager chatSocketManager,
      UserSessionManager userSessionManager) {
    // SearchPresenter is served by MessageSearchPresenter, which gets the conversation and message
    // repositories, the socket manager and the session.
    return new MessageSearchPresenter(conversationRepository, messageRepository, chatSocketManager,
        userSessionManager);
  }

  public MediaView provideMediaView(ChatSocketManager socketManager,
      MessageRepository repository, MediaStorage mediaStorage, String channel,
      com.liulishuo.okdownload.DownloadSerialQueue downloadManager) {
    // channel comes after mediaStorage and before downloadManager, both here and in the
    // constructor call.
    return new MediaPresenter(socketManager, repository, mediaStorage, channel, downloadManager);
  }

  public ContactPickerPresenter provideContactPickerPresenter(
      TeamMemberRepository repository) {
    // ContactPickerPresenterImpl depends only on the team member repository.
    return new ContactPickerPresenterImpl(repository);
  }

  public ReceiptPresenter provideReceiptPresenter(ReceiptRepository receiptRepository,
      MessageRepository messageRepository, ChatSocketManager chatSocketManager) {
    // ReceiptPresenter is implemented by ReceiptPresenter2.
    return new ReceiptPresenter2(receiptRepository, messageRepository, chatSocketManager);
  }

  public SettingsPresenter provideSettingsPresenter(SettingRepository repository,
      NotificationHelper notificationHelper) {
    // SettingsPresenter is served by NotificationSettingPresenter, so the settings screen is built
    // together with the notification helper.
    return new NotificationSettingPresenter(repository, notificationHelper);
  }

  /**
   * The conversations package types are written in full because the imported ThreadsPresenter and
   * ConversationListPresenter come from conversation.list and are used by provideThreadsPresenter.
   */
  public me.galmevan.app.conversations.ThreadsPresenter provideConversationsThreadsPresenter(
      TeamMemberRepository repository, CastService castService, ConversationRepository repositoryS,
      UserSessionManager session) {
    return new me.galmevan.app.conversations.ConversationListPresenter(repository, castService, repositoryS, session);
  }

  public TaskListPresenter provideTaskListPresenter(TaskRepository taskRepository,
      BoardRepository boardRepository, UserSessionManager session) {
    // TaskListPresenter is implemented by TaskListPresenter2.
    return new TaskListPresenter2(taskRepository, boardRepository, session);
  }

  // boardRepository and repositoryS are injected but not handed to the presenter.
  public TaskUploadPresenter provideTaskUploadPresenter(TaskRepository taskRepository,
      BoardRepository boardRepository, ConversationRepository repositoryS,
      MessageRepository messageRepository, UserSessionManager session, MediaStorage mediaStorage) {
    // Of the six parameters, TaskSavePresenter receives only the task and message repositories,
    // the session and media storage.
    return new TaskSavePresenter(taskRepository, messageRepository, session, mediaStorage);
  }

  public TaskPresenter provideTaskPresenter(TaskRepository taskRepository,
      TeamMemberRepository teamMemberRepository, UserDao userDao) {
    // TaskPresenterImpl is also what ProvidesStoreFactory obtains through this method.
    return new TaskPresenterImpl(taskRepository, teamMemberRepository, userDao);
  }

  public TaskDetailPresenter provideTaskDetailPresenter(BoardRepository boardRepository,
      TaskRepository taskRepository, UserDao userDao) {
    // app.task.presenter.TaskPresenter is written in full because the imported TaskPresenter is
    // the mvp interface returned by provideTaskPresenter. ProvidesPrefsRepositoryFactory obtains
    // its result through this method.
    return new app.task.presenter.TaskPresenter(boardRepository, taskRepository, userDao);
  }

  public StoragePresenter provideStoragePresenter(StorageRepository repository,
      Config config, MediaStorage mediaStorage) {
    // StoragePresenter is implemented by FilePresenter.
    return new FilePresenter(repository, config, mediaStorage);
  }

  public ConferencePresenter provideConferencePresenter(
      CallSignaling callSignaling, ChatSession chatSession, UserDao userDao,
      UserSessionManager userSessionManager, @Named("isDebug") boolean isDebug) {
    // isDebug is a plain boolean, picked out only by its @Named("isDebug") qualifier, and it is
    // passed last to CallPresenter.
    return new CallPresenter(callSignaling, chatSession, userDao, userSessionManager, isDebug);
  }

  public ConferenceLoginPresenter provideConferenceLoginPresenter(
      UserDao userDao, ConversationRepository repositoryS, ChatSession chat,
      CallSignaling callSignaling, UserSessionManager sessionManager) {
    // repositoryS is passed before userDao, the reverse of the parameter list; the rest keep their
    // order.
    return new IncomingCallPresenter(repositoryS, userDao, chat, callSignaling, sessionManager);
  }

  public AccountPresenter provideAccountPresenter(UserSessionManager sessionManager,
      ConversationRepository conversationRepository, UserDao userDao,
      TeamMemberRepository teamMemberRepository) {
    // AccountPresenter is implemented by UserPresenter, with the session manager first.
    return new UserPresenter(sessionManager, conversationRepository, userDao,
        teamMemberRepository);
  }

  public CastEditPresenter provideCastEditPresenter(
      ConversationRepository conversationRepository, CastService repository) {
    // The parameter named repository is a CastService, passed second to CastThreadPresenter.
    return new CastThreadPresenter(conversationRepository, repository);
  }

  public BoardSettingsPresenter provideBoardSettingsPresenter(
      ConversationRepository conversationRepository, BoardRepository repository) {
    // BoardSettingsPresenter is implemented by BoardJoinPresenter.
    return new BoardJoinPresenter(conversationRepository, repository);
  }

  public PasswordPresenter providePasswordPresenter(ApiService apiService,
      UserSessionManager manager, UserDao userDao) {
    // PasswordPresenter is implemented by ProfileSyncPresenter.
    return new ProfileSyncPresenter(apiService, manager, userDao);
  }

  /**
   * The boards BoardPresenter is written in full because the imported BoardPresenter is the
   * chat.detail type. The boardRepository, castService and chatSocketManager parameters are
   * declared first, unlike the other chat overloads, and all seventeen arguments reach
   * AroundMessagePresenter in declared order.
   */
  public me.galmevan.app.boards.BoardPresenter provideBoardPresenter(BoardRepository boardRepository,
      CastService castService, ChatSocketManager chatSocketManager,
      ConversationRepository conversationRepositoryS, MessageRepository messageRepository,
      SettingRepository settingRepository, ReceiptRepository receiptRepository,
      TaskRepository taskRepository, UserSessionManager sessionManager, Config config,
      NotificationHelper notificationHelper, MediaStorage mediaStorage, okhttp3.Cache clientC,
      @Named("cacheInterceptor") okhttp3.Interceptor cacheInterceptor,
      @Named("offlineInterceptor") okhttp3.Interceptor offlineInterceptor,
      com.liulishuo.okdownload.DownloadSerialQueue downloadManager, String channel) {
    return new AroundMessagePresenter(boardRepository, castService, chatSocketManager,
        conversationRepositoryS, messageRepository, settingRepository, receiptRepository,
        taskRepository, sessionManager, config, notificationHelper, mediaStorage, clientC,
        cacheInterceptor, offlineInterceptor, downloadManager, channel);
  }

  public AppsPresenter provideAppsPresenter(UserSessionManager manager, AppRepository repository) {
    // The apps TeamAppsPresenter takes the session manager first, unlike the board.list class of
    // the same simple name.
    return new TeamAppsPresenter(manager, repository);
  }

  public ContactsPresenter provideContactsPresenter(MediaStorage mediaStorage) {
    // ContactsPresenterImpl depends only on media storage.
    return new ContactsPresenterImpl(mediaStorage);
  }
}
