/*
 * Lets Dagger build ChatSocketManager. The factory holds one Provider per constructor argument.
 * get() asks each provider for a value and passes the values straight to newInstance, which calls
 * the constructor. The component calls create() once with its providers and calls get() whenever
 * it needs a manager. newInstance is the same construction for callers that already hold the
 * values. Because get() pulls every provider on each call, any unscoped dependency behind those
 * providers is created anew with each manager.
 */
package app.message.processor;

import android.content.Context;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

import app.network.di.ApiService;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.database.receipt.ReceiptRepository;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;

/**
 * Builds ChatSocketManager through its @Inject constructor, from seventeen providers in the
 * constructor's order. Each get() resolves every provider again and constructs a new manager, so
 * the component scopes it. socketUrl, sessionToken and streamId are all Strings: swapping two of
 * them compiles, so callers keep this order.
 */
public final class ChatSocketManagerFactory implements dagger.internal.Factory<ChatSocketManager> {
  private final Provider<Context> contextProvider;
  private final Provider<UserSessionManager> sessionManagerProvider;
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<PreferenceStore> preferenceStoreProvider;
  private final Provider<NotificationHelper> notificationHelperProvider;
  private final Provider<ConversationRepository> conversationRepositoryProvider;
  private final Provider<MessageRepository> messageRepositoryProvider;
  private final Provider<BoardRepository> boardRepositoryProvider;
  private final Provider<TeamMemberRepository> teamMemberRepositoryProvider;
  private final Provider<CastService> castServiceProvider;
  private final Provider<ReceiptRepository> receiptRepositoryProvider;
  private final Provider<UserDao> userDaoProvider;
  /**
   * The Boolean is unboxed when passed to newInstance's boolean debug parameter, so a provider
   * that yields null makes get() throw NullPointerException.
   */
  private final Provider<Boolean> debugProvider;
  private final Provider<String> socketUrlProvider;
  private final Provider<String> sessionTokenProvider;
  private final Provider<String> streamIdProvider;
  private final Provider<Moshi> moshiProvider;

  /**
   * Stores the providers without calling any of them, so building the factory creates no
   * dependency. There are no null checks, so a null provider fails only when get() reaches it.
   */
  public ChatSocketManagerFactory(Provider<Context> contextProvider,
      Provider<UserSessionManager> sessionManagerProvider, Provider<ApiService> apiServiceProvider,
      Provider<PreferenceStore> preferenceStoreProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<ConversationRepository> conversationRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<BoardRepository> boardRepositoryProvider,
      Provider<TeamMemberRepository> teamMemberRepositoryProvider,
      Provider<CastService> castServiceProvider,
      Provider<ReceiptRepository> receiptRepositoryProvider, Provider<UserDao> userDaoProvider,
      Provider<Boolean> debugProvider, Provider<String> socketUrlProvider,
      Provider<String> sessionTokenProvider, Provider<String> streamIdProvider,
      Provider<Moshi> moshiProvider) {
    this.contextProvider = contextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.conversationRepositoryProvider = conversationRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.boardRepositoryProvider = boardRepositoryProvider;
    this.teamMemberRepositoryProvider = teamMemberRepositoryProvider;
    this.castServiceProvider = castServiceProvider;
    this.receiptRepositoryProvider = receiptRepositoryProvider;
    this.userDaoProvider = userDaoProvider;
    this.debugProvider = debugProvider;
    // Each field takes the parameter in the same position. The three String providers can be told
    // apart only by that position.
    this.socketUrlProvider = socketUrlProvider;
    this.sessionTokenProvider = sessionTokenProvider;
    this.streamIdProvider = streamIdProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public ChatSocketManager get() {
    // Providers are called in constructor order, so any work a provider does to create its value
    // happens in this order. The values go through newInstance rather than the constructor
    // directly, so both ways of building a manager stay the same.
    return newInstance(contextProvider.get(), sessionManagerProvider.get(), apiServiceProvider.get(),
        preferenceStoreProvider.get(), notificationHelperProvider.get(),
        conversationRepositoryProvider.get(), messageRepositoryProvider.get(),
        boardRepositoryProvider.get(), teamMemberRepositoryProvider.get(), castServiceProvider.get(),
        receiptRepositoryProvider.get(), userDaoProvider.get(), debugProvider.get(),
        socketUrlProvider.get(), sessionTokenProvider.get(), streamIdProvider.get(),
        moshiProvider.get());
  }

  /**
   * Static counterpart of the constructor with the same parameter order. It only wraps the
   * providers and calls none of them.
   */
  public static ChatSocketManagerFactory create(Provider<Context> contextProvider,
      Provider<UserSessionManager> sessionManagerProvider, Provider<ApiService> apiServiceProvider,
      Provider<PreferenceStore> preferenceStoreProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<ConversationRepository> conversationRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<BoardRepository> boardRepositoryProvider,
      Provider<TeamMemberRepository> teamMemberRepositoryProvider,
      Provider<CastService> castServiceProvider,
      Provider<ReceiptRepository> receiptRepositoryProvider, Provider<UserDao> userDaoProvider,
      Provider<Boolean> debugProvider, Provider<String> socketUrlProvider,
      Provider<String> sessionTokenProvider, Provider<String> streamIdProvider,
      Provider<Moshi> moshiProvider) {
    return new ChatSocketManagerFactory(contextProvider, sessionManagerProvider, apiServiceProvider,
        preferenceStoreProvider, notificationHelperProvider, conversationRepositoryProvider,
        messageRepositoryProvider, boardRepositoryProvider, teamMemberRepositoryProvider,
        castServiceProvider, receiptRepositoryProvider, userDaoProvider, debugProvider,
        socketUrlProvider, sessionTokenProvider, streamIdProvider, moshiProvider);
  }

  /**
   * Takes ready values instead of providers, for code that already holds them. Each call makes a
   * new manager, and nothing here caches the result.
   */
  public static ChatSocketManager newInstance(Context context, UserSessionManager sessionManager,
      ApiService apiService, PreferenceStore preferenceStore, NotificationHelper notificationHelper,
      ConversationRepository conversationRepository, MessageRepository messageRepository,
      BoardRepository boardRepository, TeamMemberRepository teamMemberRepository,
      CastService castService, ReceiptRepository receiptRepository, UserDao userDao, boolean debug,
      String socketUrl, String sessionToken, String streamId, Moshi moshi) {
    // The argument order must match ChatSocketManager's constructor exactly. The compiler cannot
    // catch socketUrl, sessionToken and streamId being swapped, because all three are Strings.
    return new ChatSocketManager(context, sessionManager, apiService, preferenceStore,
        notificationHelper, conversationRepository, messageRepository, boardRepository,
        teamMemberRepository, castService, receiptRepository, userDao, debug, socketUrl,
        sessionToken, streamId, moshi);
  }
}
