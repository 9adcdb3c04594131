/*
 * Wraps ModuleComponent.provideDownloadPresenter in a static method that forwards a
 * MessageRepository and throws a NullPointerException with the given message if the component
 * returns null.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.chat.media.DownloadPresenter;
import me.galmevan.core.database.repository.message.MessageRepository;

public final class ReaderRepositoryFactory implements Factory<DownloadPresenter> {
  public static DownloadPresenter provideReaderRepository(ModuleComponent instance,
      MessageRepository messageRepository) {
    return Preconditions.checkNotNull(instance.provideDownloadPresenter(messageRepository), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DownloadPresenter get() {
    // There are no stored inputs, so get() always throws UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }
}
