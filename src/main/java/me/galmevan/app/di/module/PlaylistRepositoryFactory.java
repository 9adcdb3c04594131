/*
 * Offers one static path to a ConferenceLoginPresenter.
 * ModuleComponent.provideConferenceLoginPresenter receives the user DAO, the conversation
 * repository, the chat session, the call signaling and the user session in that order, and a null
 * result is rejected. The class has no fields, so instances keep no inputs to build from.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.call.presenter.ConferenceLoginPresenter;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.UserSessionManager;
import app.chat.core.voip.ChatSession;
import app.chat.core.voip.CallSignaling;

public final class PlaylistRepositoryFactory implements Factory<ConferenceLoginPresenter> {
  public static ConferenceLoginPresenter providePlaylistRepository(ModuleComponent instance,
      UserDao userDao, ConversationRepository repository, ChatSession chatSession,
      CallSignaling callSignaling, UserSessionManager userSession) {
    return Preconditions.checkNotNull(instance.provideConferenceLoginPresenter(userDao, repository, chatSession, callSignaling, userSession), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ConferenceLoginPresenter get() {
    // Every call throws, so the presenter can be obtained only through providePlaylistRepository.
    throw new UnsupportedOperationException();
  }
}
