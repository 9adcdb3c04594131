/*
 * Supplies a ReceiptPresenter by resolving a ReceiptRepository, a MessageRepository and a
 * ChatSocketManager, then calling ModuleComponent.provideReceiptPresenter with them in that order.
 * The static provideChapterStore is the single place where the module is called and its result
 * checked for null.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.chat.receipt.ReceiptPresenter;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.receipt.ReceiptRepository;
import app.message.processor.ChatSocketManager;

public final class ChapterStoreFactory implements dagger.internal.Factory<ReceiptPresenter> {
  private final ModuleComponent module;

  private final Provider<ReceiptRepository> repoProvider;

  private final Provider<MessageRepository> msgRepoProvider;

  /**
   * Holds the ChatSocketManager source, which is passed as the third argument of
   * provideReceiptPresenter.
   */
  private final Provider<ChatSocketManager> jobManagerProvider;

  public ChapterStoreFactory(
      ModuleComponent module,
      Provider<ReceiptRepository> repoProvider,
      Provider<MessageRepository> msgRepoProvider,
      Provider<ChatSocketManager> jobManagerProvider) {
    this.module = module;
    this.repoProvider = repoProvider;
    this.msgRepoProvider = msgRepoProvider;
    this.jobManagerProvider = jobManagerProvider;
  }

  @Override
  public ReceiptPresenter get() {
    // Providers are queried anew on every call, and a failure in one skips the later ones.
    return provideChapterStore(
        module, repoProvider.get(), msgRepoProvider.get(), jobManagerProvider.get());
  }

  public static ReceiptPresenter provideChapterStore(
      ModuleComponent instance,
      ReceiptRepository repo,
      MessageRepository msgRepo,
      ChatSocketManager jobManager) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideReceiptPresenter(repo, msgRepo, jobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
