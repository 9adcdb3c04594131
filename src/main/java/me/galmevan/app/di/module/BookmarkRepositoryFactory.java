/*
 * Supplies a SearchPresenter built by ModuleComponent.provideSearchPresenter from a
 * ConversationRepository, a MessageRepository, a ChatSocketManager and a UserSessionManager. get()
 * resolves the four providers and hands them, with the module, to the static
 * provideBookmarkRepository, which owns the null check. Callers that already hold the dependencies
 * can call that static method directly and skip the providers.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.chat.search.SearchPresenter;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.util.UserSessionManager;
import app.message.processor.ChatSocketManager;

public final class BookmarkRepositoryFactory implements dagger.internal.Factory<SearchPresenter> {
  private final ModuleComponent module;

  private final Provider<ConversationRepository> chatRepoProvider;

  private final Provider<MessageRepository> msgRepoProvider;

  private final Provider<ChatSocketManager> apiProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  public BookmarkRepositoryFactory(
      ModuleComponent module,
      Provider<ConversationRepository> chatRepoProvider,
      Provider<MessageRepository> msgRepoProvider,
      Provider<ChatSocketManager> apiProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    this.module = module;
    this.chatRepoProvider = chatRepoProvider;
    this.msgRepoProvider = msgRepoProvider;
    this.apiProvider = apiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public SearchPresenter get() {
    // Arguments are evaluated in order, so the conversation repository is resolved first and the
    // session manager last. A provider that throws stops the remaining ones from being queried.
    return provideBookmarkRepository(
        module,
        chatRepoProvider.get(),
        msgRepoProvider.get(),
        apiProvider.get(),
        sessionManagerProvider.get());
  }

  public static SearchPresenter provideBookmarkRepository(
      ModuleComponent instance,
      ConversationRepository chatRepo,
      MessageRepository msgRepo,
      ChatSocketManager api,
      UserSessionManager sessionManager) {
    // Throws a NullPointerException with the given message if the module returns null.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideSearchPresenter(chatRepo, msgRepo, api, sessionManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
