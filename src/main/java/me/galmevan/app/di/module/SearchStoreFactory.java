/*
 * Supplies a ChatComposePresenter by passing a ConversationRepository, a CastService, a UserDao
 * and a MessageRepository to ModuleComponent.provideChatComposePresenter. get() resolves the four
 * providers on each call and routes them through the static provideSearchStore, which performs the
 * null check.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.castchat.ChatComposePresenter;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.dao2.UserDao;

public final class SearchStoreFactory implements dagger.internal.Factory<ChatComposePresenter> {
  private final ModuleComponent module;

  private final Provider<ConversationRepository> chatRepoProvider;

  /**
   * Supplies the CastService, second in the argument order after the conversation repository.
   */
  private final Provider<CastService> castServiceProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<MessageRepository> msgRepoProvider;

  public SearchStoreFactory(
      ModuleComponent module,
      Provider<ConversationRepository> chatRepoProvider,
      Provider<CastService> castServiceProvider,
      Provider<UserDao> userDaoProvider,
      Provider<MessageRepository> msgRepoProvider) {
    this.module = module;
    this.chatRepoProvider = chatRepoProvider;
    this.castServiceProvider = castServiceProvider;
    this.userDaoProvider = userDaoProvider;
    this.msgRepoProvider = msgRepoProvider;
  }

  @Override
  public ChatComposePresenter get() {
    // Providers are queried left to right, and one that throws stops the rest from being queried.
    return provideSearchStore(
        module,
        chatRepoProvider.get(),
        castServiceProvider.get(),
        userDaoProvider.get(),
        msgRepoProvider.get());
  }

  public static ChatComposePresenter provideSearchStore(
      ModuleComponent instance,
      ConversationRepository chatRepo,
      CastService castService,
      UserDao userDao,
      MessageRepository msgRepo) {
    // A null presenter becomes a NullPointerException instead of being injected.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideChatComposePresenter(chatRepo, castService, userDao, msgRepo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
